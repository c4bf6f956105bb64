/*
 * Imports tab-separated text into a workbook sheet and exports sheets back to text, checking the
 * cell offset, the padding of empty cells and the errors for a missing workbook or sheet.
 */
package com.zentaria.util.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.exceptions.FlException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Through the Excel handler plug-in that the install root ships (the stand-in stubs/excel). */
class ExcelUtilTest {

	@Test
	void sheetsGoToAndFromTabSeparatedText(@TempDir Path dir) throws Exception {
		Path tsv = Files.writeString(dir.resolve("in.txt"), "a\t\tc\nd\n");
		String book = dir.resolve("book.xlsx").toString();
		// Importing at B2 shifts the data one row and one column down and right, so the full
		// export starts with an empty row and every line with an empty cell; all rows are padded
		// to the widest row, four cells.
		ExcelUtil.importSheet(tsv.toString(), book, "Data", "B2", false);
		File out = ExcelUtil.exportSheet(book, "book", "Data", "");
		assertEquals(List.of("\t\t\t", "\ta\t\tc", "\td\t\t"), Files.readAllLines(out.toPath()));
		// Exporting from C2 drops the first row and the first two columns, leaving an empty cell
		// and c on row two and two empty cells on row three.
		assertEquals(List.of("\tc", "\t"), Files.readAllLines(ExcelUtil.exportSheet(book, "book", "Data", "C2").toPath()));
	}

	@Test
	void aMissingWorkbookOrSheetFailsWithTheHandlersError(@TempDir Path dir) throws Exception {
		Path tsv = Files.writeString(dir.resolve("in.txt"), "a\n");
		String book = dir.resolve("book.xlsx").toString();
		FlException missing = assertThrows(FlException.class, () -> ExcelUtil.exportSheet(book, "book", "Data", ""));
		// Before any import the workbook file does not exist, so export fails with a message that
		// starts with its path.
		assertTrue(missing.getMessage().startsWith("Cannot open the workbook " + book), missing.getMessage());
		ExcelUtil.importSheet(tsv.toString(), book, "Data", null, false);
		// The fifth argument is not part of the message, but the exception carries it as the value
		// of its first parameter pair.
		FlException noSheet = assertThrows(FlException.class, () -> ExcelUtil.exportSheet(book, "book", "Other", "", "shown.xlsx"));
		assertEquals("The workbook " + book + " has no sheet Other", noSheet.getMessage());
		assertEquals("shown.xlsx", noSheet.getParameterPairs().get(0)[0][1]);
	}
}
