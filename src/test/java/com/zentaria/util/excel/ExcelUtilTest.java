package com.zentaria.util.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelUtilTest {

	/** A sheet held in memory, contributed as the Excel handler by the test plug-in of StandalonePlugins. */
	public static class SheetHandler implements IExcelHandler {
		final List<String[]> rows = new ArrayList<>();
		Iterator<String[]> reader;
		public String getLastError() { return "failed"; }
		public int openWrite(String fileName, boolean append) { rows.clear(); return 1; }
		public int openRead(String fileName) { reader = rows.iterator(); return 1; }
		public int close() { return 1; }
		public int setSheet(String sheet) { return "Sheet1".equals(sheet) ? 1 : 0; }
		public int setCell(String cell) { return 1; }
		public int setSize(int numRows, int numColumns) { return 1; }
		public int write(String row) { return 1; }
		public int write(String[] row) { rows.add(row); return 1; }
		public int getNumRows() { return rows.size(); }
		public int getNumCols() { return 0; }
		public String[] getRow(int numCols) { return reader.hasNext() ? reader.next() : null; }
		public int queryFeatureVersion(String string) { return 1; }
		public String queryFeatureType(String string) { return ""; }
	}

	@Test
	void sheetsGoToAndFromTabSeparatedText(@TempDir Path dir) throws Exception {
		Path tsv = Files.writeString(dir.resolve("in.txt"), "a\t\tc\nd\n");
		ExcelUtil.importSheet(tsv.toString(), "book.xlsx", "Sheet1", null, false);
		File out = ExcelUtil.exportSheet("book.xlsx", "book", "Sheet1", "");
		assertEquals(List.of("a\t\tc", "d\t\t"), Files.readAllLines(out.toPath()));
	}
}
