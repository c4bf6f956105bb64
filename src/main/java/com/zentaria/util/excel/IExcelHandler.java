/*
 * Pluggable spreadsheet contract: open a file, select the sheet and start cell, read or write
 * rows, then close.
 */
package com.zentaria.util.excel;

/**
 * Interface for the Excel Handler Plugin.
 */
public interface IExcelHandler {
	/**
	 * ExcelUtil reads this after any int result of zero.
	 */
	String getLastError();

	int openWrite(String fileName, boolean append);

	int openRead(String fileName);

	int close();

	int setSheet(String sheet);

	int setCell(String cell);

	int setSize(int numRows, int numColumns);

	int write(String row);

	int write(String[] row);

	int getNumRows();

	int getNumCols();

	String[] getRow(int numCols);

	int queryFeatureVersion(String string);

	String queryFeatureType(String string);
}
