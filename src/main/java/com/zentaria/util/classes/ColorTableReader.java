package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

/**
 * Reads color tables from text. Data lines hold 3 or 4 numbers, and lines starting with '%' carry
 * markers or comments.
 */
public class ColorTableReader {
	private final String name;

	// Markers and prefixes
	private static final String DISCRETE_MARKER = "% Discrete";
	private static final String CATEGORY_PREFIX = "% Category:";
	private static final String SORT_WEIGHT_PREFIX = "% SortWeight:";

	public ColorTableReader(String name) {
		this.name = name;
	}

	// *******************************************************************
	// File reading
	// *******************************************************************

	/** Main read method for color table files. */
	public ColorTable read(File file) {
		// Access the file
		try (BufferedReader br = FlFileUtil.openReader(file)) {
			return this.parseReader(br);
		} catch (IOException e) {
			throw new FlException(e);
		} catch (FlException e) {
			// Parse errors get the file path attached. Failures to open or close the file are
			// wrapped without it.
			e.addParameterPair("Filename", file.getAbsolutePath());
			throw e;
		}
	}

	/** Parses color table from text. */
	public ColorTable parse(String text) {
		return this.parseReader(new BufferedReader(new StringReader(text)));
	}

	private ColorTable parseReader(BufferedReader br) {
		// Content of one color table
		boolean isContinuous = true;
		double sortWeight = 0.0;
		FlStringList categories = new FlStringList();
		DoubleList rgbl = new DoubleList();

		// Parse each line, upon which each line is one color.
		try {
			int lineCount = 0;
			for (;;) {
				// Get one line
				String line = br.readLine();
				// The count is raised before the end check, so error reports carry 1-based line
				// numbers.
				++lineCount;
				if (line == null) {
					break;
				}

				// Ignore blank lines
				if (line.trim().length() == 0) {
					continue;
				}

				// Process marker or prefix, and values
				if (line.startsWith("%")) {
					// Only an exact match counts. Trailing spaces or any other '%' line, including
					// "% Continuous", are ignored.
					if (DISCRETE_MARKER.equals(line)) {
						isContinuous = false;
					} else if (line.startsWith(CATEGORY_PREFIX)) {
						String c = line.substring(CATEGORY_PREFIX.length()).trim();
						// Several category lines accumulate, and empty ones are skipped.
						if (c.length() > 0) {
							categories.add(c);
						}
					} else if (line.startsWith(SORT_WEIGHT_PREFIX)) {
						try {
							// The last parsable SortWeight line wins.
							sortWeight = Double.parseDouble(line.substring(SORT_WEIGHT_PREFIX.length()).trim());
						} catch (NumberFormatException ex) {
							// Keep the previous sort weight
						}
					}
				} else {
					// Parse color values
					boolean isInvalid = false;
					// Values may be separated by spaces, commas, semicolons or tabs.
					StringTokenizer stk = new StringTokenizer(line, " ,;\t");
					DoubleList color = new DoubleList();
					while (stk.hasMoreTokens()) {
						try {
							double v = Double.parseDouble(stk.nextToken());
							color.add(v);
						} catch (NumberFormatException e) {
							isInvalid = true;
						}
					}
					// A line with any non-numeric token is skipped silently, so text headers do no
					// harm.
					if (isInvalid == false) {
						// Default color length, if missing
						if (color.size() == 3) {
							color.add(1.0);
						}

						// Check number
						if (color.size() != 4) {
							fail("Data_rows_in_color_table_files_must_contain_3_or_4_columns", lineCount);
						}

						// Verify range
						for (int i = 0; i < 3; ++i) {
							if ((color.get(i) < 0) || (color.get(i) > 1)) {
								fail("RGB_components_in_color_tables_must_be_between_0_and_1", lineCount);
							}
						}

						// Verify color length
						if (color.get(3) < 0) {
							fail("Color_lengths_in_color_tables_must_be_nonnegative", lineCount);
						}

						// Append color entry to rgbl
						for (int i = 0; i < 4; ++i) {
							rgbl.add(color.get(i));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new FlException(e);
		}

		// Number of colors, four values each
		int colorCount = rgbl.size() / 4;

		// Check number of entries
		if (isContinuous && (colorCount < 2)) {
			throw new FlException("A_continuous_color_table_must_contain_at_least_two_colors");
		}

		if (!isContinuous && (colorCount < 1)) {
			throw new FlException("A_discrete_color_table_must_contain_at_least_one_color");
		}

		// Table of RGBL values
		double[][] rgblTable = new double[colorCount][4];
		for (int i = 0; i < rgblTable.length; ++i) {
			for (int j = 0; j < 4; ++j) {
				rgblTable[i][j] = rgbl.get(4 * i + j);
			}
		}

		return new ColorTable(this.name, rgblTable, isContinuous, sortWeight, categories.toArray());
	}

	// Reports an error with the line number
	private static void fail(String resourceTag, int lineCount) {
		FlException e = new FlException(resourceTag);
		e.addParameterPair("Line_number", lineCount);
		throw e;
	}
}
