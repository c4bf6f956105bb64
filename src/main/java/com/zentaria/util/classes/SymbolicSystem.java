/*
 * Represents an affine map x -> M x + v whose matrix and vector entries are expression strings.
 * Each transform method builds a small system (diagonal scaling, translation, 2D or 3D rotation)
 * and composes it after this one through the two-system constructor, returning a new object.
 * Composition and combine simplify their results with UnitUtil.simplifyExpr. evaluate turns every
 * entry into a number through a ParameterLookup and yields a LinearTransform.
 */
package com.zentaria.util.classes;

import com.zentaria.util.interfaces.ParameterLookup;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.UnitUtil;

import java.util.Arrays;
import java.util.stream.DoubleStream;

/**
 * An affine system (a matrix and a vector) whose entries are symbolic expressions.
 *
 */
public class SymbolicSystem {
    private final String[][] matrix;
    private final String[] vector;
    
    public SymbolicSystem(int n) {
        // n sets both the matrix size and the number of "0" vector entries.
        this.matrix = ArrayUtil.identityStrings(n);
        this.vector = FlStringUtil.array(n, "0");
    }
    public SymbolicSystem(String[][] matrix, String[] vector) {
        // The given arrays are kept as they are, with no copy and no simplification.
        this.matrix = matrix;
        this.vector = vector;
    }
    public SymbolicSystem (double[][] matrix, double[] vector) {
        this.matrix = FlStringUtil.valueOf(matrix);
        this.vector = FlStringUtil.valueOf(vector);
    }
    /**
     * Composition of two systems
     * @param next  A system applied after {@code post}
     * @param post  A system applied first
     */
    public SymbolicSystem(SymbolicSystem next, SymbolicSystem post) {
        // For next(post(x)) = N(M x + u) + w, the matrix is N·M. The vector joins N·u with w
        // through concatPairs, and then normalize simplifies every entry.
        matrix = ArrayUtil.multiplyStrings(next.matrix, post.matrix);
        vector = ArrayUtil.concatPairs(ArrayUtil.multiplyStrings(next.matrix, post.vector),
                             next.vector);
        normalize();
    }
    /**
     * Rewrites the stored arrays in place, so getMatrix and getVector then return the simplified
     * strings.
     */
    private void normalize() {
        for (int i=0; i<matrix.length; ++i) {
            for (int j=0; j<matrix[i].length; ++j) {
                matrix[i][j] = UnitUtil.simplifyExpr(matrix[i][j]);
            }
        }
        for (int i=0; i<vector.length; ++i) vector[i] = UnitUtil.simplifyExpr(vector[i]);
    }

    public String[][] getMatrix () {
        // This is the stored array, not a copy, so edits by the caller change this system.
        return matrix;
    }
    public String[] getVector () {
        return vector;
    }

    public LinearTransform evaluate (ParameterLookup env) {
        // The vector length is also used as the matrix size, so the matrix is read as n by n.
        int n = vector.length;
        double[][] newMatrix = new double[n][n];
        double[] newVector = new double[n];
        for (int i=0; i<n; ++i) {
            for (int j=0; j<n; ++j) {
                newMatrix[i][j] = env.getNumericValue(matrix[i][j]);
            }
            newVector[i] = env.getNumericValue(vector[i]);
        }
        return new LinearTransform(newMatrix, newVector);
    }


    /**
     * {@code DiagonalTensor(diagonal) * this}
     */
    public SymbolicSystem multiplyDiagonal(String[] diagonal) {
        // Puts diagonal[i] on the diagonal and "0" elsewhere, with a zero vector; for {"a","b"}
        // the matrix is {{"a","0"},{"0","b"}}.
        String[][] mat = new String[diagonal.length][diagonal.length];
        for (int i=0; i<diagonal.length; ++i)
            for (int j=0; j<diagonal.length; ++j)
                mat[i][j] = (i == j) ? diagonal[i] : "0";
        String[] vec = FlStringUtil.array(diagonal.length, "0");

        SymbolicSystem diag = new SymbolicSystem(mat,vec);
        return new SymbolicSystem (diag, this);
    }
    /**
     * {@code AffineSystem(Id, diagonal) * this}, with numeric entries
     */
    public SymbolicSystem multiplyDiagonalValues(double[] diagonal) {
        // Each number becomes its String.valueOf text (2.0 gives "2.0"), and prependVector uses
        // the array as the vector of an identity system applied after this one.
        return prependVector(DoubleStream.of(diagonal).mapToObj(String::valueOf).toArray(String[]::new));
    }

    /**
     * {@code AffineSystem(Id, vector) * this}
     */
    public SymbolicSystem prependVector(String[] vector) {
        String[][] idMat = ArrayUtil.identityStrings(vector.length);
        // The identity matrix keeps the composed matrix equal to Id·M, and the given array becomes
        // w in the composed vector.
        SymbolicSystem next = new SymbolicSystem(idMat, vector);
        return new SymbolicSystem (next, this);
    }

    /**
     * {@code Rot(angle) * this}
     */
    public SymbolicSystem rotation2D(String theta) {
        String cos = "cos("+theta+")";
        String sin = "sin("+theta+")";

        // For theta "t", the entries are "cos(t)", "-sin(t)", "sin(t)" and "cos(t)", with no
        // translation part.
        String[][] rotMat = new String[][] {{ cos,  "-"+sin},
                                            {sin,        cos}};
        SymbolicSystem rot = new SymbolicSystem(rotMat, new String[]{"0", "0"});
        return new SymbolicSystem (rot, this);
    }
    /**
     * {@code Rot3(axis, angle) * this}
     */
    public SymbolicSystem rotation3D(String[] axis, String angle) {
        String cos = "cos("+angle+")";
        String sin = "sin("+angle+")";

        // Rodrigues rotation matrix formula:
        // Rot(w, ang) = Id + sin(ang) * [w]_x + (1-cos(ang)) * [w]_x^2
        // [w]_x = Skew Symmetric matrix of w
        String[][] sskew = {{           "0", "-("+axis[2]+")",  axis[1]},
                            { axis[2],           "0", "-("+axis[0]+")"},
                            {"-("+axis[1]+")", axis[0], "0"}};

        // Squaring [w]_x gives the third Rodrigues term. The axis entries are used as given, and
        // the formula yields a rotation only for a unit-length axis.
        String[][] sskew2 = ArrayUtil.multiplyStrings(sskew, sskew);

        String[][] bothTerms = ArrayUtil.concatPairs(ArrayUtil.productStrings(sskew, sin),
                                           ArrayUtil.productStrings(sskew2, "1-"+cos));

        String[][] rotMat = ArrayUtil.concatPairs(ArrayUtil.identityStrings(3), bothTerms);

        SymbolicSystem rot = new SymbolicSystem(rotMat, new String[]{"0", "0", "0"});
        // The rotation matrix is simplified before composing, and the composition constructor
        // simplifies the result again.
        rot.normalize();
        return new SymbolicSystem(rot, this);
    }

    /**
     * Create a weighted average between a set systems (each applied in isolation)
     */
    public static SymbolicSystem combine (SymbolicSystem[] systems, String[] weights) {
        // systems must be non-empty, and systems[0] fixes the size n that is expected of every
        // system.
        int n = systems[0].vector.length;
        final String[][] matrix = new String[n][n];
        for (int i=0; i<n; ++i)
            for (int j=0; j<n; ++j) {
                final int row = i, col = j;
                // Entry (row, col) is the dotExpression of that entry from each system with the
                // weights, both taken in array order.
                matrix[i][j] = ArrayUtil.dotExpression (Arrays.stream(systems).map(s -> s.matrix[row][col]).toArray(String[]::new), weights);
            }
        final String[] vector = new String[n];
        for (int i=0; i<n; ++i) {
            final int row = i;
            vector[i] = ArrayUtil.dotExpression (Arrays.stream(systems).map(s -> s.vector[row]).toArray(String[]::new), weights);
        }
        SymbolicSystem combined = new SymbolicSystem(matrix, vector);
        combined.normalize();
        return combined;
    }
}
