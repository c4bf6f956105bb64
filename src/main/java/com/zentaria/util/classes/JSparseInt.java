/*
 * Stores an integer matrix in compressed sparse column form: colPointers holds cols+1 cumulative
 * counts, and the entries of column c sit at positions colPointers[c] to colPointers[c+1]-1 of
 * rowIndices and values, with zero-based row numbers. The constructor keeps the given arrays by
 * reference, and getRowIndices and getValues return those same arrays. multiply builds only the
 * nonzero pattern of a product, with every value set to 1. collectRows and collectFromRow append
 * shifted row indices to a caller-supplied IntList. print and toString list entries one-based,
 * column by column.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.ArrayUtil;
import java.util.Arrays;

public class JSparseInt {
	private int rows;
	private int cols;
	private int[] colPointers;
	private int[] rowIndices;
	private int[] values;
	
	public JSparseInt(int rows, int cols, int[] colPointers, int[] rowIndices, int[] values){
		this.rows =  rows;
		this.cols = cols;
		this.colPointers = colPointers;
		this.rowIndices = rowIndices;
		this.values = values;
	}
	
	public int getRows(){
		return rows;
	}
	public int getCols(){
		return cols;
	}
	/**
	 * The last cumulative pointer is the entry count; e.g. colPointers {0,2,3} means 2 columns and
	 * 3 entries.
	 */
	public int getNnz(){
		return colPointers[cols];
	}
	public int[] getRowIndicesOneBased(){
		return ArrayUtil.shift(rowIndices, 1);
	}
	public int[] getRowIndices(){
		return rowIndices;
	}
	
	/**
	 * Expands the pointers into one one-based column number per entry, aligned with rowIndices;
	 * e.g. colPointers {0,2,3} gives {1,1,2}.
	 */
	public int[] getColIndices(){
		int nnz = getNnz();
		int[] columns = new int[nnz];
		for(int col = 0; col < cols; col++)
			for(int nz = colPointers[col]; nz < colPointers[col+1]; nz++)
				columns[nz] = col+1;
		return columns;
	}
	
	/**
	 * For each column of the argument, gathers the row indices of every column of this that is
	 * named by a row of that argument column, then passes them through ArrayUtil.unique. The
	 * stored values of both matrices are ignored, and the column count of this must equal the row
	 * count of the argument.
	 */
	public JSparseInt multiply(JSparseInt matrix){
		if(matrix.getRows()!= cols){
			throw new IllegalArgumentException(String.format("Non matching dimensions on the matrices, this dim: %dx%d, other dim: %dx%d" , rows, cols, matrix.getRows(), matrix.getCols()));			
		}
		int[] newColPointers = new int[matrix.getCols()+1];
		
		IntList newRowIndices = new IntList();
		IntList tmp = new IntList();
		for(int col=0; col < matrix.getCols(); col++){
		
			tmp.clear();
			int nnzLastCol = matrix.colPointers[col+1];
			for(int nz = matrix.colPointers[col]; nz < nnzLastCol;nz++){
				int row = matrix.rowIndices[nz];
				int size= tmp.size();
				int nCol = colPointers[row+1]-colPointers[row];
				// Reserves room for the whole referenced column before its entries are appended
				// one by one.
				tmp.ensureCapacity(size + nCol);
				for(int nzC = colPointers[row]; nzC<colPointers[row+1]; nzC++){
					tmp.add(rowIndices[nzC]);
				}
			}
			
			int[] uniqueRows = ArrayUtil.unique(tmp.toArray());
			newRowIndices.add(uniqueRows);
			// Pointers accumulate; e.g. columns yielding 2 and then 3 rows give pointers {0,2,5}.
			newColPointers[col+1]=newColPointers[col] + uniqueRows.length;
		}
		int[] values = new int[newRowIndices.size()];
		Arrays.fill(values, 1);
		
		return new JSparseInt(rows, matrix.getCols(), newColPointers, newRowIndices.toArray(), values);
	}
	
	/**
	 * Reads column colsToCollect[i]+offset and appends each of its row indices minus offset,
	 * dropping any that fall below zero; e.g. offset 2 and rows {1,3,4} append 1 and 2. The rows
	 * parameter shadows the field of the same name.
	 */
	public void collectRows(int[] colsToCollect, int offset, IntList rows){
		
		for(int col = 0; col < colsToCollect.length;col++){
			int colIdx = colsToCollect[col]+offset;
			int nnzLastCol = colPointers[colIdx+1];
			for(int nz = colPointers[colIdx];nz < nnzLastCol;nz++){
				int row = rowIndices[nz]-offset;
				if(row >= 0)
					rows.add(row);
			}			
			
		}
	}
		
	/**
	 * Duplicates are kept and rows are appended in column order; e.g. startIdx 1 turns rows {0,2}
	 * into just 1.
	 */
	public void collectFromRow(int startIdx, IntList rows){
		//Collect, for all columns from startIdx on, the row indices
		//that are at least startIdx, shifted down by startIdx
		
		for(int col = startIdx; col < cols;col++){
			int nnzLastCol = colPointers[col+1];
			for(int nz = colPointers[col];nz < nnzLastCol;nz++){
				int row = rowIndices[nz]-startIdx;
				if(row >= 0)
					rows.add(row);
			}			
		}
	}
	
	public int[] getValues() {
		return values;
	}
	
	public void print(){
		int row = 0, col = 0;
		System.out.println("Sparse matrix " + rows+ "-by-" + cols);
		System.out.println("row  col  val");
		for (int i = 0; i < this.cols; i++) {
			int end = this.colPointers[i+1];
			col = i + 1;
			for (int j = this.colPointers[i]; j < end; j++) {
				row = this.rowIndices[j]+1;
				System.out.println(row+"   "+col+"   "+values[j]);
			}
		}
	}
	
	@Override
	public String toString(){
		StringBuilder str = new StringBuilder();
		int row = 0, col = 0;
		str.append("Sparse matrix " + rows+ "-by-" + cols).append("\n");
		str.append("row  col  val").append("\n");
		for (int i = 0; i < this.cols; i++) {
			int end = this.colPointers[i+1];
			col = i + 1;
			for (int j = this.colPointers[i]; j < end; j++) {
				row = this.rowIndices[j]+1;
				// Row and column are padded to width 3 and the value to width 2, one entry per
				// line.
				str.append(String.format("%3d %3d %2d%n",row,col,values[j]));		
			}
		}
		return str.toString();
	}
}
