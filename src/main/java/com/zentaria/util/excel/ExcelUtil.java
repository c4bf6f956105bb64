package com.zentaria.util.excel;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.PluginUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Miscellaneous Excel utility methods. These use the Excel Handler plugin.
 * Intermediate data is exchanged using tab-delimited temporary text files.
 */
public class ExcelUtil {
	/**
	 * The lookup result is cached. Once a handler is found, or none is found, the plugin registry
	 * is not queried again.
	 */
	private static IExcelHandler handler = null;
	private static boolean handlerLookupFailed = false;
	
	private static IExcelHandler loadHandler() {
		if (handlerLookupFailed || handler!=null) {
			return handler;
		}
		final IExcelHandler[] handlers = PluginUtil.getExtensionObjects("com.zentaria.util.excel", IExcelHandler.class);
		// A null array and an empty array both count as failure. Only the first handler is ever
		// used.
		handlerLookupFailed = (null==handlers) || (0==handlers.length);
		if (handlerLookupFailed) {
			return null;
		}
		handler = handlers[0];
		return handler;
	}
	
	/**
	 * Checks whether the Excel capability is available (using the pluggable handler).
	 * 
	 * @return true if available
	 */
	public static boolean isAvailable() {
		return loadHandler()!=null;
	}

	/**
	 * Exports a sheet from an Excel file to text.
	 * <p>
	 * The Excel file is opened for reading, the sheet and the start cell are
	 * selected and the rows are read.
	 * 
	 * @param fileName
	 *            The full path and file to Excel
	 *            
	 * @param fileNameDisplayed
	 *            File name displayed on dialog
	 * 
	 * @param sheet
	 *            The sheet name
	 * 
	 * @param cellRange
	 *            The cell range, A1 if null or empty
	 * @return A File containing the tab-delineated text data from within the specified range.
	 */
	public static File exportSheet(String fileName, String fileNameDisplayed,
			String sheet, String cellRange) {
		return exportSheet(fileName, fileNameDisplayed, sheet, cellRange, null);
	}
	
	/**
	 * Exports a sheet from an Excel file to text.
	 * @param fileName
	 * @param fileNameDisplayed
	 * @param sheet
	 * @param cellRange
	 * @param outFile Name used for the file in error messages, or null to use fileName.
	 * @return A File containing the tab-delineated text data from within the specified range.
	 */
	public static File exportSheet(String fileName, String fileNameDisplayed,
			String sheet, String cellRange, String outFile) {
		// Set up the ExcelHandler
		final IExcelHandler handler = loadHandler();
		
		// With no handler, rows stays empty and an empty temp file is returned instead of an
		// error.
		List<String[]> rows=new ArrayList<String[]>();
		
		if (handler!=null) {
			boolean success = true;
			int res;

			if (cellRange == null || cellRange.length() == 0) {
				cellRange = "A1";
			}

			// Open the Excel file
			res = handler.openRead(fileName);
			// Each later step runs only while success holds, and success never turns true again
			// once a step returns zero.
			success = res!=0 && success;

			// Select active sheet
			try {
				if(success) {
					res = handler.setSheet(sheet);
				}
				success = res!=0 && success;

				if(success) {
					// Select current cell
					res = handler.setCell(cellRange);
				}
				success = res!=0 && success;

				// Perform the actual request (get the cell values)
				if (success) {
					String[] retVal;
					do {
						// Rows are read until getRow returns null. Rows may differ in length,
						// which is why they are padded below.
						retVal=handler.getRow(handler.getNumCols());
						if(retVal==null) {
							break;
						}
						rows.add(retVal);
					} while(true);
				}
			}
			finally {
				handler.close();
			}
			
			// The error is raised after close. The reported file name is outFile when it is given.
			if (!success) {
				FlException err = new FlException(handler.getLastError());
				err.addParameterPair("Filename", outFile!=null?outFile:fileName);
				throw err;
			}
		}
		
		// Short rows are padded with empty strings, then each row is joined with tabs into one
		// line.
		FlStringList textRows = FlStringUtil.delimitedStringArrayList(FlStringUtil.padStringArrayList(rows, ""), "\t");
		
		File tempFile;
		try {
			tempFile = SystemUtil.createTempFile(".txt");
			FlFileUtil.writeLines(tempFile, textRows.toArray());
		} catch (IOException e) {
			// Only the message of the IOException is kept.
			throw new FlException(e.getMessage());
		}
		
		return tempFile;
	}

	/**
	 * Imports text to a cell range in an Excel sheet. The text must contain data
	 * delineated by TABs and newlines.
	 * <p>
	 * The Excel file is opened for writing, the specified sheet and start cell
	 * are selected and the rows of the text file are written.
	 * 
	 * @param textFile
	 *            The full path of the tab-delineated file to import from
	 * 
	 * @param fileName
	 *            The full path and file to Excel
	 * 
	 * @param sheet
	 *            The sheet name
	 * 
	 * @param cellRange
	 *            The cell range, A1 if null or empty
	 * 
	 * @param newSheet
	 *            Passed to the handler when opening the file for writing
	 */
	public static void importSheet(String textFile, String fileName,
			String sheet, String cellRange, boolean newSheet) {
		// This is captured before cellRange is defaulted, so diagnostics show the value the caller
		// passed.
		final String intro = textFile+", "+fileName+", "+sheet+", "+cellRange+", "+newSheet;
		
		// Set up the ExcelHandler
		final IExcelHandler ex = loadHandler();

		if (cellRange == null || cellRange.length() == 0) {
			cellRange = "A1";
		}

		boolean success = true;
		int res;

		// With no handler, the import does nothing and reports no error.
		if (ex!=null) {

			// newSheet is passed as the append argument.
			res = ex.openWrite(fileName, newSheet);
			success = res!=0 && success;

			// Select sheet
			try {
				if(success) {
					res = ex.setSheet(sheet);
				}

				success = res!=0 && success;

				if(success) {
						res = ex.setCell(cellRange);
				}
				success = res!=0 && success;

				if (success) {

					// Read tab-delineated file
					BufferedReader br=null; 
					try {
						br=FlFileUtil.newBufferedReader(new File(textFile));
						
						// Reading stops at the first failed write, and the remaining lines are not
						// written.
						while(success) {
							final String rowStr = br.readLine(); 
							if(rowStr==null) {
								break; // end of file, there are no more rows
							}
			
							// A limit of -1 keeps trailing empty fields, so "a\t\t" gives the
							// three cells "a", "", "" and columns stay aligned.
							final String[] row = rowStr.split("\\t", -1);
							
							res = ex.write(row);
							
							success = (res != 0 && success);
						}
					} catch (IOException e) {
						FlException ex1 = new FlException(e.getMessage());
						appendFileDiagnostics(textFile, ex1);
						appendFileDiagnostics(fileName, ex1);
						ex1.addParameterPair("Parameters:", intro);
						ex1.addParameterPair("Stacktrace:", FlException.getStackTrace(e));
						throw ex1;
					} finally {
						// br is null here when opening the reader itself threw.
						FlFileUtil.closeQuietly((Closeable) br) ;
					}
				}
			}
			finally {
				ex.close();
			}
			
			if (!success) {
				FlException err = new FlException(ex.getLastError());
				err.addParameterPair("Filename", fileName);
				throw err;
			}
		}
	}
	
	/**
	 * Adds a description of the path and its folder to the error report. A null path is recorded
	 * as "Path is null".
	 */
	private static void appendFileDiagnostics(String fileName, FlException ex) {
		StringBuilder sb = new StringBuilder("");
		if(fileName!=null) {
			File file = new File(fileName);
			File parentFile = file.getParentFile();
			boolean fileExists = file.exists();
			sb.append("File: ").append(fileName);
			sb.append(", File exists:" ).append( fileExists);
			// getParentFile is null for a name with no parent part. In that case the space figures
			// come from the file itself.
			if(parentFile!=null) {
				boolean folderExists = parentFile.exists();
				sb.append(", Folder exists:" ).append(folderExists);
				// Permission details are added only for an existing folder. The space figures are
				// always added and are zero when there is no such partition.
				if(folderExists) {
					sb.append(", Folder readable:").append(parentFile.canRead());
					sb.append(", Folder writable:").append(parentFile.canWrite());
					sb.append(", Folder directory:").append(parentFile.isDirectory());
					sb.append(", Folder file:").append(parentFile.isFile());
					sb.append(", Folder hidden:").append(parentFile.isHidden());
				}
				sb.append(", Folder total space:").append(parentFile.getTotalSpace());
				sb.append(", Folder usable space:").append(parentFile.getUsableSpace());
			} else {
				sb.append(", Folder is null");
				sb.append(", File total space:").append(file.getTotalSpace());
				sb.append(", File usable space:").append(file.getUsableSpace());
			}
		} else {
			sb.append("Path is null");
		}
		ex.addParameterPair("Exception Extra Information", sb.toString());
	}
}
