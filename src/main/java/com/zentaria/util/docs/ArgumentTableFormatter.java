/*
 * Builds a two-column help table in which each argument name is padded to a shared width and its
 * wrapped text runs beside it. The first pass sets the column width from all the names, so the
 * padding and wrapping in the second pass depend on every entry.
 */
package com.zentaria.util.docs;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.FlStringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArgumentTableFormatter {

	public static String format(List<HelpEntry> args) {
		// Because "%n" is inserted into the format strings, lines end with the platform line
		// separator.
		return format(args, "%n");
	}

	public static String format(List<HelpEntry> args, String newLine) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.printf("%s" + newLine, "Application arguments:");
		pw.printf("%s" + newLine, "");
		// This is a HashMap, so rows come out in hash order rather than list order, and a repeated
		// name keeps only its last text.
		Map<String, String[]> lines = new HashMap<String, String[]>();
		int width = 19;
		for (HelpEntry arg : args) {
			String name = arg.getName();
			// The width stays between 19 and 50, so a 60-character name sets it to 50 and
			// overflows its column.
			width = Math.min(Math.max(width, name.length()), 50);

			BufferedReader reader;
			try {
				reader = new BufferedReader(new StringReader(arg.getText()));
				List<String> text = new ArrayList<String>();
				String line;
				while ((line = reader.readLine()) != null) {
					text.add(line);
				}
				lines.put(name, text.toArray(new String[text.size()]));
			} catch (IOException e) {
				// Do nothing
			}
		}
		for (Map.Entry<String, String[]> entry : lines.entrySet()) {
			String key = entry.getKey();
			FlStringList stringList = new FlStringList();
			String prefix = "  ";
			for (String line : entry.getValue()) {
				// The wrap width leaves room for the prefix, the name column and one space, so a
				// width of 19 gives 80-19-2-1 = 58.
				stringList.add(FlStringUtil.wrapString(line.length(), line, " ", 80 - width - prefix.length() - 1));
			}
			String[] formattedLines = stringList.toArray();
			String str = String.format("%s%-" + width + "s %s" + newLine, prefix, key,
					formattedLines.length > 0 ? formattedLines[0] : "");
			pw.printf("%s", str);
			for (int i = 1; i < formattedLines.length; i++) {
				pw.printf("%s%-" + width + "s %s" + newLine, prefix, "", formattedLines[i]);
			}
		}
		return sw.toString();
	}
}
