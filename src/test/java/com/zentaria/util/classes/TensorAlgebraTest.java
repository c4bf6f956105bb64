/*
 * Checks tensor and transform arithmetic. DoubleVariable covers contraction, element-wise sums,
 * determinants and hashing. GeomAdj adjacency must round-trip through serialization.
 * LinearTransform steps compose in order, and SymbolicSystem works on matrices of expression
 * strings.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class TensorAlgebraTest {

	@Test
	void doubleVariableMulContractsLastIndex() {
		DoubleVariable a = new DoubleVariable(new double[][] {{1, 2, 3}, {4, 5, 6}});
		DoubleVariable x = new DoubleVariable(new double[] {1, 0, 1});
		// The 2x3 matrix contracts its last index with the 3-vector: {1,2,3}·{1,0,1} = 4 and
		// {4,5,6}·{1,0,1} = 10, which gives size {2, 1}.
		DoubleVariable y = a.mul(x);
		assertArrayEquals(new int[] {2, 1}, y.getSize());
		assertEquals(new DoubleVariable(new double[] {4, 10}).toString(), y.toString());
		// {{1,2},{3,4}} plus the scalar 1 is {{2,3},{4,5}}, and minus {{0,0},{0,8}} it is
		// {{2,3},{4,-3}}, whose determinant is 2·(-3) − 3·4 = -18.
		assertEquals(-18, new DoubleVariable(new double[][] {{1, 2}, {3, 4}}).plus(new DoubleVariable(1)).minus(new DoubleVariable(new double[][] {{0, 0}, {0, 8}})).determinant().get(0), 1e-12);
	}

	@Test
	void equalDoubleVariablesAreFoundInAHashSet() {
		// Equal contents must give equal hash codes, or the set lookup would miss.
		assertTrue(new HashSet<>(List.of(new DoubleVariable(new double[] {1, 2}))).contains(new DoubleVariable(new double[] {1, 2})));
	}

	@Test
	void geomAdjSerializesAndReadsBack() {
		GeomAdj adj = new GeomAdj(new int[] {2, 1}, 0);
		adj.setAdjacency(1, 0, new int[] {1, 1}, new int[] {0, 1}, new int[] {-1, 1});
		adj.setAdjacency(0, 1, new int[] {0, 1}, new int[] {1, 1}, null);
		// The deserialized copy must equal the original, which needs equals to compare the stored
		// adjacency.
		GeomAdj back = GeomAdj.deserialize(adj.serialize());
		assertEquals(adj, back);
		assertArrayEquals(new int[] {1, 2}, back.getAdjacentEntities(1, 0, 1));
	}

	@Test
	void linearTransformComposes() {
		// Each step applies after the previous one. (1,0) rotated by 90° is (0,1), and scaled by
		// (2,3) it is (0,3). The matrix is diag(2,3)·[[0,-1],[1,0]], whose first row is (0,-2).
		LinearTransform t = new LinearTransform(2).translateBy(new double[] {1, 0}).rotateBy(Math.PI / 2).scaleBy(new double[] {2, 3});
		assertArrayEquals(new double[] {0, 3}, t.getVector(), 1e-12);
		assertArrayEquals(new double[] {0, -2}, t.getMatrix()[0], 1e-12);
		// Each row becomes vector term plus matrix terms, and zero coefficients are dropped: row 0
		// is 1+2*x and row 1 is 3*y.
		assertArrayEquals(new String[] {"1+2*x", "3*y"}, new LinearTransform(new double[][] {{2, 0}, {0, 3}}, new double[] {1, 0}).toExpressions(new String[] {"x", "y"}));
	}

	/** Entries are expressions, multiplied out and simplified through UnitUtil and ExpressionConverter. */
	@Test
	void symbolicSystemComposesAndCombines() {
		// rotation2D uses the angle name a as text, and prependVector sets the translation entries
		// as given.
		SymbolicSystem s = new SymbolicSystem(2).rotation2D("a").prependVector(new String[] {"b", "2*b"});
		assertArrayEquals(new String[][] {{"cos(a)", "-sin(a)"}, {"sin(a)", "cos(a)"}}, s.getMatrix());
		assertArrayEquals(new String[] {"b", "2*b"}, s.getVector());
		SymbolicSystem k = new SymbolicSystem(2).multiplyDiagonal(new String[] {"k", "k"});
		// Entry [1][1] is weighted as w·1 + (1−w)·k, which is kept as w+k*(1-w).
		assertEquals("w+k*(1-w)", SymbolicSystem.combine(new SymbolicSystem[] {new SymbolicSystem(2), k}, new String[] {"w", "1-w"}).getMatrix()[1][1]);
	}
}
