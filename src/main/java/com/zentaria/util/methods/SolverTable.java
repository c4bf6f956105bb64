package com.zentaria.util.methods;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Manages solver table formatting and display settings.
 * Controls table verbosity and compact display modes.
 */
public class SolverTable {
	/** Flag indicating whether table should be displayed in verbose mode */
	private static boolean verbose = false;
	
	/** Flag indicating whether table should be displayed in compact mode */
	private static boolean compact = false;

	/**
     * Sets the verbose mode for the table.
     * @param verbose true to enable verbose mode, false otherwise
     */
    public static void setVerbose(boolean verbose) {
        SolverTable.verbose = verbose;
    }

    /**
     * Sets both verbose and compact modes for the table.
     * @param verbose true to enable verbose mode, false otherwise
     * @param compact true to enable compact mode, false otherwise
	 */
    public static void setModes(boolean verbose, boolean compact) {
        // Compact is written directly; verbose goes through setVerbose, the single setter for that
        // flag.
        SolverTable.compact = compact;
        setVerbose(verbose);
    }

    /**
     * Checks if verbose mode is enabled.
     * @return true if verbose mode is enabled, false otherwise
     */
    public static boolean isVerbose() {
        return verbose;
    }

    /**
     * Checks if compact mode is enabled.
     * @return true if compact mode is enabled, false otherwise
     */
    public static boolean isCompact() {
        return compact;
    }
    
    /**
     * Formats a table of strings into a solver table representation.
     * Handles columns with potentially different lengths and formats them with headers
     * for Level, Solution, and Mesh columns.
     * 
     * @param tableStrings a 2D array of strings where each row represents a column of the table
     * @return A formatted string representation of the solver table
     */
    public static String format(String [][] tableStrings){
		// Column names for the table
		String [] columns = new String[] {FlLocale.getString("Level"), FlLocale.getString("Solution"), FlLocale.getString("Mesh")};
		// The headers and widths cover exactly three columns. A fourth inner array would index
		// past colFmt and throw ArrayIndexOutOfBoundsException.
		String[][] table = tableStrings;
		
		// Find the maximum number of rows in any column
		int nRows = 0;
		for (int i = 0; i < table.length; i++) {
			// Columns may differ in length; the row count is the longest one, and shorter columns
			// are padded below.
			if(table[i].length > nRows) {
				nRows = table[i].length;
			}
		}
		
		// Create output stream for formatted table
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(outStream);
		
		// Fixed column widths
		String[] colFmt = new String[columns.length];
		// Right-aligned widths 8, 15 and 18. A longer value is printed in full, not cut, and
		// pushes later cells right.
		colFmt[0] = "%8";
		colFmt[1] = "%15";
		colFmt[2] = "%18";

		// Print column headers
		for(int i = 0; i < columns.length; i++){
			if(i != columns.length - 1){
				out.printf(colFmt[i] + "s", columns[i]);
			} else { // last column with newline
				out.printf(colFmt[i] + "s%n", columns[i]);
			}
		}
		
		// Print table data
		for(int j = 0; j < nRows; j++){
			for(int i = 0; i < table.length; i++){
				// An empty column prints nothing at all, not even padding, in any row.
				if(table[i].length != 0){
					if(i == table.length - 1){ // last column with newline
						 if(j < table[i].length) {
							 out.printf(colFmt[i] + "s%n", table[i][j]);
						 } else {
							 // A blank at the column width keeps later rows aligned when this
							 // column runs out of values.
							 out.printf(colFmt[i] + "s%n", " "); // empty cell
						 }
						
					} else { // other columns
						if(j < table[i].length) {
							out.printf(colFmt[i] + "s", table[i][j]);
						} else {
							out.printf(colFmt[i] + "s", " "); // empty cell
						}
					}
				}
			}
		}
		out.flush();
		return outStream.toString();
	}
}
