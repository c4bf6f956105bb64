/*
 * Holds one parsed result whose type is fixed at construction and whose dimension (0 scalar, 1
 * array, 2 matrix) is either given up front or fixed by the first setter call. Each setter first
 * checks that the type is in its family and that the dimension matches, throwing RuntimeException
 * otherwise, then stores the data and returns this so calls can be chained. DOUBLE and
 * DOUBLEMATRIX accept the same setters, as do COMPLEX and COMPLEXMATRIX. Complex input is split:
 * real parts go into the double fields and imaginary parts into the imag fields. Getters return
 * whatever was stored, so fields no setter filled keep 0 or null.
 */
package com.zentaria.util.classes;

/**
 * Holds parsed data of a given type and dimension.
 *
 */
public class ParseData {
	
	public static enum ReturnType{COMPLEX,COMPLEXMATRIX,DOUBLE,DOUBLEMATRIX,INT}
	
	/**
	 * -1 means no dimension yet; the first setter replaces it with its own dimension.
	 */
	private int dimension = -1;
	private ReturnType type;
	//Independent parameter arrays to avoid casting
	private int intValue, intArray[];
	private double doubleValue, imagValue, doubleArray[] = null, imagArray[]= null, doubleMatrix[][] = null, imagMatrix[][] = null;
	
	public ParseData(ReturnType type){
		this.type = type;
	}
	
	public ParseData(ReturnType type, int dim){
		this.type  = type;
		this.dimension = dim;
	}
	
	public ParseData setDoubleValue(double value){
		if(type != ReturnType.DOUBLE && type != ReturnType.DOUBLEMATRIX )
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		// Once the dimension is 0, repeated scalar sets are allowed, but a later array or matrix
		// setter throws; e.g. new ParseData(DOUBLE).setDoubleValue(1).setDoubleArray(a) fails on
		// the second call.
		if(dimension==-1)
			dimension=0;//Set's dimension
		else if(dimension!=0)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		doubleValue = value;
		return this;
	}
	
	public ParseData setIntValue(int value){
		if(type != ReturnType.INT )
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		if(dimension==-1)
			dimension=0;//Set's dimension
		else if(dimension!=0)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		intValue = value;
		return this;
	}
	
	public ParseData setComplexValue(Complex value){
		if(type != ReturnType.COMPLEX && type != ReturnType.COMPLEXMATRIX)
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		if(dimension==-1)
			dimension=0;//Set's dimension
		else if(dimension!=0)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		// The real part shares doubleValue with setDoubleValue, so a COMPLEX scalar is read back
		// through getDoubleValue plus getImagValue.
		doubleValue = value.getReal();
		imagValue = value.getImag();
		return this;
	}
	
	public ParseData setDoubleArray(double[] value){
		if(type != ReturnType.DOUBLE && type != ReturnType.DOUBLEMATRIX)
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		if(dimension==-1)
			dimension=1;//Set's dimension
		else if(dimension!=1)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		// Cloning means later writes to the caller's array do not reach this object.
		doubleArray = value.clone();
		return this;
	}
	
	public ParseData setIntArray(int[] value){
		if(type != ReturnType.INT )
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		if(dimension==-1)
			dimension=1;//Set's dimension
		else if(dimension!=1)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		intArray = value.clone();
		return this;
	}
	
	public ParseData setComplexArray(Complex[] value){
		if(type != ReturnType.COMPLEX && type != ReturnType.COMPLEXMATRIX)
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		if(dimension==-1)
			dimension=1;//Set's dimension
		else if(dimension!=1)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		// Real and imaginary arrays get the same length as the input and share its indexing.
		doubleArray = new double[value.length];
		imagArray = new double[value.length];
		for (int i = 0; i < value.length; i++) {
			doubleArray[i] = value[i].getReal();
			imagArray[i] = value[i].getImag();
		}
		return this;
	}
	
	public ParseData setDoubleMatrix(double[][] value){
		if(type != ReturnType.DOUBLE && type != ReturnType.DOUBLEMATRIX )
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		if(dimension==-1)
			dimension=2;//Set's dimension
		else if(dimension!=2)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		// clone on a two-dimensional array copies only the outer array, so the row arrays stay
		// shared with the caller.
		doubleMatrix = value.clone();
		return this;
	}
	
	public ParseData setComplexMatrix(Complex[][] value){
		if(type != ReturnType.COMPLEX && type != ReturnType.COMPLEXMATRIX )
			throw new RuntimeException("Wrong data type. Expected data of type "+type);
		if(dimension==-1)
			dimension=2;//Set's dimension
		else if(dimension!=2)
			throw new RuntimeException("Wrong data dimension. Expected array of dimension "+dimension);
		
		// Copies row by row, so ragged input keeps each row's own length in both result matrices.
		doubleMatrix = new double[value.length][];
		imagMatrix = new double[value.length][];
		for (int i = 0; i < value.length; i++) {
			doubleMatrix[i] = new double[value[i].length];
			imagMatrix[i] = new double[value[i].length];
			for (int j = 0; j < value[i].length; j++) {
				doubleMatrix[i][j] = value[i][j].getReal();
				imagMatrix[i][j] = value[i][j].getImag();
			}
		}
		return this;
	}
	
	public int getDimension(){
		return dimension;
	}
	
	public ReturnType getType(){
		return type;
	}

	// Some of the following return values might be null depending on the data type and dimension:
	public int getIntValue(){
		return intValue;
	}
	
	/**
	 * Null until setIntArray has been called.
	 */
	public int[] getIntArray(){
		return intArray;
	}
	
	public double getDoubleValue(){
		return doubleValue;
	}

	public double getImagValue(){
		return imagValue;
	}

	public double[] getDoubleArray(){
		return doubleArray;
	}
	
	public double[] getImagArray(){
		return imagArray;
	}
	
	public double[][] getDoubleMatrix(){
		return doubleMatrix;
	}

	public double[][] getImagMatrix(){
		return imagMatrix;
	}
}
