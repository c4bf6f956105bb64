// Stand-in for the Excel Handler plug-in, which drives the spreadsheet program (not on these machines): the
// plug-in com.zentaria.excelhandler contributes this IExcelHandler to the extension point com.zentaria.util.excel
// that excel/ExcelUtil reads, and reads and writes .xlsx workbooks through Apache POI. Only the members that
// ExcelUtil calls do work (cells are written as text); setSize, write(String), getNumRows and the feature
// queries answer plainly.
package com.zentaria.excelhandler;

import com.zentaria.util.excel.IExcelHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelHandler implements IExcelHandler {
	private final DataFormatter formatter = new DataFormatter();
	private XSSFWorkbook workbook;
	private FormulaEvaluator evaluator;
	private File file;
	private boolean writing;
	private Sheet sheet;
	/** The current row and the start column; usedCols is counted once per start cell. */
	private int row, col, usedCols;
	private String lastError = "";

	public String getLastError() {
		return lastError;
	}

	private int fail(String message) {
		lastError = message;
		return 0;
	}

	/** A workbook that exists is kept when append is set; else the file gets a new one at close. */
	public int openWrite(String fileName, boolean append) {
		writing = true;
		file = new File(fileName);
		if (append && file.exists())
			return open();
		workbook = new XSSFWorkbook();
		return 1;
	}

	public int openRead(String fileName) {
		writing = false;
		file = new File(fileName);
		return open();
	}

	private int open() {
		try (InputStream in = new FileInputStream(file)) {
			workbook = new XSSFWorkbook(in);
			evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			return 1;
		} catch (IOException | RuntimeException e) {
			return fail("Cannot open the workbook " + file + ": " + e.getMessage());
		}
	}

	/** Writes the workbook when it was opened for writing. */
	public int close() {
		if (workbook == null)
			return 1;
		try (XSSFWorkbook closing = workbook) {
			workbook = null;
			if (writing)
				try (OutputStream out = new FileOutputStream(file)) {
					closing.write(out);
				}
			return 1;
		} catch (IOException e) {
			return fail("Cannot write the workbook " + file + ": " + e.getMessage());
		}
	}

	/** Selects the named sheet; writing adds it when the workbook has none of that name. */
	public int setSheet(String name) {
		try {
			sheet = workbook.getSheet(name);
			if (sheet == null && writing)
				sheet = workbook.createSheet(name);
		} catch (RuntimeException e) {
			return fail("Cannot add the sheet " + name + " to " + file + ": " + e.getMessage());
		}
		return sheet != null ? 1 : fail("The workbook " + file + " has no sheet " + name);
	}

	/** Selects the start cell, such as B2. */
	public int setCell(String cell) {
		try {
			CellReference ref = new CellReference(cell);
			row = ref.getRow();
			col = ref.getCol();
		} catch (RuntimeException e) {
			row = -1;
		}
		usedCols = -1;
		return row >= 0 && col >= 0 ? 1 : fail("Not a cell: " + cell);
	}

	public int setSize(int numRows, int numColumns) {
		return 1;
	}

	public int write(String row) {
		return 0;
	}

	/** Writes the values into the current row from the start column, then moves to the next row. */
	public int write(String[] values) {
		try {
			Row cells = sheet.getRow(row) != null ? sheet.getRow(row) : sheet.createRow(row);
			for (int i = 0; i < values.length; i++)
				cells.createCell(col + i).setCellValue(values[i]);
			row++;
			return 1;
		} catch (RuntimeException e) {
			return fail("Cannot write row " + (row + 1) + " of " + file + ": " + e.getMessage());
		}
	}

	public int getNumRows() {
		return 0;
	}

	/** The columns from the start column to the last one used in the rows from the start cell on. */
	public int getNumCols() {
		if (usedCols < 0) {
			usedCols = 0;
			for (int i = row; i <= sheet.getLastRowNum(); i++)
				if (sheet.getRow(i) != null)
					usedCols = Math.max(usedCols, sheet.getRow(i).getLastCellNum() - col);
		}
		return usedCols;
	}

	/** The current row's values as the sheet shows them, or null past the last row. */
	public String[] getRow(int numCols) {
		if (row > sheet.getLastRowNum())
			return null;
		Row cells = sheet.getRow(row++);
		String[] values = new String[numCols];
		for (int i = 0; i < numCols; i++)
			values[i] = cells == null ? "" : formatter.formatCellValue(cells.getCell(col + i), evaluator);
		return values;
	}

	public int queryFeatureVersion(String feature) {
		return 0;
	}

	public String queryFeatureType(String feature) {
		return "";
	}
}
