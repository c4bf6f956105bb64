/*
 * Affine map x -> matrix·x + vector. The composing constructor builds lft after inner: the matrix
 * is lft.M·inner.M and the vector is lft.M·inner.v + lft.v. rotateBy, rotateAroundAxis,
 * translateBy and scaleBy each build a simple transform, compose it after this one and return a
 * new instance. The getters hand out the internal arrays directly.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.UnitUtil;

public class LinearTransform {
	
	private final double[][] matrix;
	private final double[] vector; 
	
	
	public LinearTransform(int dim) {	
		matrix = ArrayUtil.identity(dim);
		vector = new double[dim];
	}
	
	
	public LinearTransform(double[][] matrix, double[] vector) {
		this.matrix = matrix; this.vector = vector;
	}
	
	
	// Composition: applies inner first, then lft
	public LinearTransform(LinearTransform lft, LinearTransform inner) {
		matrix = ArrayUtil.multiply(lft.matrix, inner.matrix);
		vector = ArrayUtil.add(ArrayUtil.multiply(lft.matrix, inner.vector), lft.vector);
	}
	
	
	public double[][] getMatrix() {
		return (matrix);
	}
	
	
	public double[] getVector() {
		return (vector);
	}
	
	
	public String[] toExpressions(String[] param) {
	    boolean existingParenthesis = false;
	    String[] exprs = FlStringUtil.multiply(FlStringUtil.valueOf(matrix), param,existingParenthesis);
	    for (int i = 0; i < exprs.length; ++i) {
	        // Each output is the row expression plus its offset, such as (2*x)+1.0, before
	        // simplification.
	        exprs[i] = "(" + exprs[i] + ")" + "+" + vector[i];
	        exprs[i] = UnitUtil.simplifyExpr(exprs[i]);
	    }
	    return exprs;
	}
	
	
	//Prepends a transform that rotates about the origin an angle in radians
	public LinearTransform rotateBy(double angle) {
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		// Standard 2D rotation matrix, so this transform must be two-dimensional for the
		// composition to fit.
		double[][] rot = {{c, -s}, {s,c}};
		
		LinearTransform lft = new LinearTransform(rot, new double[2]);
		return new LinearTransform(lft, this);
	}
	
	
	public LinearTransform rotateAroundAxis(double [] pAxis, double dAlpha)
	{
		// The axis is cloned so normalizing it does not change the caller's array.
		double[] axis = pAxis.clone();
		ArrayUtil.normalize(axis);
		double cos = Math.cos(dAlpha);
		double sin = Math.sin(dAlpha);
		double[][] temp = {{0, -axis[2], axis[1]}, {axis[2], 0, -axis[0]}, {-axis[1], axis[0], 0}};
		
		double[][] temp2 = ArrayUtil.multiply(temp, temp);
		// Rodrigues' formula R = I + sin(a)K + (1-cos(a))K², where K is the cross-product matrix
		// of the unit axis; the target must be three-dimensional.
		double[][] rot = ArrayUtil.add(ArrayUtil.identity(3), ArrayUtil.add(ArrayUtil.scaled(temp, sin), ArrayUtil.scaled(temp2, 1-cos)));
		
		LinearTransform lft = new LinearTransform(rot, new double[3]);
		return new LinearTransform(lft, this);
	}
	
	
	public LinearTransform translateBy(double[] offset) {
		double[][] id = ArrayUtil.identity(offset.length);
		// The offset array is stored by the new transform without copying.
		LinearTransform lft = new LinearTransform(id, offset);
		return new LinearTransform(lft, this);
	}
	
	
	public LinearTransform scaleBy(double[] factors) {
		// Diagonal scale matrix; for example factors {2,3} map (1,1) to (2,3).
		double[][] scaleMatrix = new double[factors.length][factors.length];
		
		for (int i = 0; i < factors.length; ++i) {
			scaleMatrix[i][i] = factors[i];
		}
		
		LinearTransform lft = new LinearTransform(scaleMatrix, new double[factors.length]);
		return new LinearTransform(lft, this);
	}
	
}
