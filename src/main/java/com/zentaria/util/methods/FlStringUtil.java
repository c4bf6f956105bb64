package com.zentaria.util.methods;

import com.zentaria.util.classes.FileType;
import com.zentaria.util.classes.FlStringList;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static string and string-array helpers.
 */
public final class FlStringUtil {

	public static final String NEWLINE = System.lineSeparator();

	/** Stop-words that are never indexed as keywords. */
	public static final Set<String> ignoreKeywords = Set.of("an", "and", "are", "as", "at", "be", "by", "for", "from",
			"in", "is", "it", "of", "on", "or", "the", "to", "with");

	/** Matches URL text holding a character that may not stand unescaped in a URI (e.g. a blank). */
	public static final Pattern containsInvalidUriChars = Pattern.compile(".*[^A-Za-z0-9\\-._~:/?#\\[\\]@!$&'()*+,;=%].*");

	/** Classifies the trimmed text in getExpressionPart. */
	public static final boolean OPTIMIZED = true;

	private static final Pattern INTEGER = Pattern.compile("\\d+");
	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	private static final Pattern NUMERAL = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	private static final Pattern NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_]*");

	/** Quick classification of an expression text. */
	public enum ExpressionPart {
		IntegerNumeral, Numeral, Variable, Other;

		public boolean isNumeral(boolean integerOnly) {
			return this == IntegerNumeral || (!integerOnly && this == Numeral);
		}
	}

	private FlStringUtil() {
	}

	public static ExpressionPart getExpressionPart(String expr, boolean trim) {
		String s = trim ? expr.trim() : expr;
		if (INTEGER.matcher(s).matches())
			return ExpressionPart.IntegerNumeral;
		if (NUMERAL.matcher(s).matches())
			return ExpressionPart.Numeral;
		return NAME.matcher(s).matches() ? ExpressionPart.Variable : ExpressionPart.Other;
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isDouble(String s) {
		return s != null && NUMBER.matcher(s).matches();
	}

	public static boolean isLetter(char c) {
		return Character.isLetter(c);
	}

	public static boolean isNonAscii(String s) {
		return s.chars().anyMatch(c -> c > 127);
	}

	/** One plain unit identifier, e.g. "m", without operators. */
	public static boolean isUnitName(String s) {
		return s != null && NAME.matcher(s).matches();
	}

	/** Splits on sep and drops empty tokens. */
	public static String[] strSplit(String s, char sep) {
		return strSplit(s, String.valueOf(sep), false);
	}

	public static String[] strSplit(String s, char sep, boolean keepEmpty) {
		return strSplit(s, String.valueOf(sep), keepEmpty);
	}

	public static String[] strSplit(String s, String sep, boolean keepEmpty) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int end; (end = s.indexOf(sep, start)) >= 0; start = end + sep.length())
			parts.add(s.substring(start, end));
		parts.add(s.substring(start));
		if (!keepEmpty)
			parts.removeIf(String::isEmpty);
		return parts.toArray(new String[0]);
	}

	/** Splits on the commas outside brackets, parentheses and braces. */
	public static String[] strSplitBalanced(String s) {
		List<String> parts = new ArrayList<>();
		int depth = 0, start = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(' || c == '[' || c == '{')
				depth++;
			else if (c == ')' || c == ']' || c == '}')
				depth--;
			else if (c == ',' && depth == 0) {
				parts.add(s.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	public static String[] trim(String[] a) {
		return Arrays.stream(a).map(String::trim).toArray(String[]::new);
	}

	/** The text before the last sep, or all of s when sep is absent. */
	public static String subStringBeforeLast(String s, String sep) {
		int i = s.lastIndexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}

	public static String subStringBeforeFirst(String s, String sep) {
		int i = s.indexOf(sep);
		return i < 0 ? s : s.substring(0, i);
	}

	public static String subStringAfterLast(String s, String sep) {
		int i = s.lastIndexOf(sep);
		return i < 0 ? s : s.substring(i + sep.length());
	}

	public static String join(String[] parts, String sep) {
		return String.join(sep, parts);
	}

	public static String delimitedString(String[] parts, String delim) {
		return String.join(delim, parts);
	}

	/** Right-pads s with blanks to totalLength. */
	public static String addBlanks(int totalLength, String s) {
		return padRight(s, ' ', totalLength);
	}

	/** Right-pads s with c to length characters in total. */
	public static String padRight(String s, char c, int length) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < length)
			sb.append(c);
		return sb.toString();
	}

	public static String capitalize(String s) {
		return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String removeNonAscii(String s) {
		return s.replaceAll("[^\\x00-\\x7F]", "");
	}

	public static String removeTrailingDigits(String s) {
		return s.replaceAll("\\d+$", "");
	}

	/** The trailing integer, e.g. "arg2" gives 2; -1 when s does not end in a digit. */
	public static int extractNumberSuffix(String s) {
		int i = s.length();
		while (i > 0 && Character.isDigit(s.charAt(i - 1)))
			i--;
		try {
			return i < s.length() ? Integer.parseInt(s.substring(i)) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static String getInitialText(String s, int max, String ellipsis) {
		return s.length() <= max ? s : s.substring(0, max) + ellipsis;
	}

	/** Wraps the first len characters of text into lines of at most width, breaking after a break char. */
	public static String[] wrapString(int len, String text, String breakChars, int width) {
		List<String> lines = new ArrayList<>();
		String rest = text.substring(0, Math.min(len, text.length()));
		while (rest.length() > width && width > 0) {
			int cut = -1;
			for (int i = width; i > 0 && cut < 0; i--)
				if (breakChars.indexOf(rest.charAt(i)) >= 0)
					cut = i;
			if (cut < 0)
				cut = width;
			lines.add(rest.substring(0, cut).trim());
			rest = rest.substring(cut).trim();
		}
		lines.add(rest);
		return lines.toArray(new String[0]);
	}

	/** The offset in s of the 1-based line and column; IllegalArgumentException when out of range. */
	public static int columnOnLineToPositionInString(String s, int line, int column) {
		int pos = 0;
		for (int l = 1; l < line; l++) {
			pos = s.indexOf('\n', pos) + 1;
			if (pos == 0)
				throw new IllegalArgumentException("Line " + line + " out of range");
		}
		if (line < 1 || column < 1 || pos + column - 1 > s.length())
			throw new IllegalArgumentException("Position " + line + ":" + column + " out of range");
		return pos + column - 1;
	}

	/** A stable key for a text, usable as a folder name. */
	public static String getKey(String s) {
		return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** E.g. {"m","s"} and {2,-1} give "m^2*s^-1"; no factors give "1". */
	public static String getUnitExpr(String[] symbols, int[] exponents) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < symbols.length; i++) {
			if (exponents[i] == 0)
				continue;
			sb.append(sb.length() > 0 ? "*" : "").append(symbols[i]);
			if (exponents[i] != 1)
				sb.append('^').append(exponents[i]);
		}
		return sb.length() > 0 ? sb.toString() : "1";
	}

	/** The value after name in a flat name/value array, or null. */
	public static String getAttributeValue(String name, String[] attrs) {
		for (int i = 0; i + 1 < attrs.length; i += 2)
			if (name.equals(attrs[i]))
				return attrs[i + 1];
		return null;
	}

	public static String encodeURIQueryElement(String s) {
		return encodeURIPathSegment(s);
	}

	/** Percent-encodes (UTF-8) every character but the unreserved ones. */
	public static String encodeURIPathSegment(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if (c < 128 && (Character.isLetterOrDigit(c) || "-._~".indexOf(c) >= 0))
				sb.append(c);
			else
				sb.append('%').append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/** Splits an encoded "k=v&k=v" query into decoded keys and values. */
	public static Map<String, String> parseQueryParameters(String rawQuery) {
		Map<String, String> map = new LinkedHashMap<>();
		if (rawQuery != null)
			for (String kv : strSplit(rawQuery, '&')) {
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		return map;
	}

	/** 'text' with each ' doubled, as the expression parser reads it. */
	public static String encodeSingleQuotedString(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	public static String xmlEscape(String s, boolean quoted) {
		s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return quoted ? s.replace("\"", "&quot;") : s;
	}

	public static String decodeBase64(String s) {
		return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
	}

	/** Extension without the dot, or null when there is none. */
	public static String getExtension(File f) {
		return getExtension(f.getName(), FileType.IOType.UNKNOWN);
	}

	/** As getExtension(File), and "" for a directory given a file type or a file given a directory type. */
	public static String getExtension(File f, FileType.IOType type) {
		if ((type == FileType.IOType.FILE && f.isDirectory()) || (type == FileType.IOType.DIRECTORY && f.isFile()))
			return "";
		return getExtension(f.getName(), type);
	}

	/** A numbered version keeps the extension before its number: "part.prt.3" gives "prt.3". */
	public static String getExtension(String path, FileType.IOType type) {
		String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
		int dot = name.lastIndexOf('.');
		int prev = name.lastIndexOf('.', dot - 1);
		if (prev > 0 && name.substring(prev + 1).matches("[A-Za-z]\\w*\\.\\d+"))
			dot = prev;
		return dot <= 0 ? null : name.substring(dot + 1);
	}

	public static String getFileName(File f, boolean stripExtension) {
		String name = f.getName();
		return stripExtension && name.lastIndexOf('.') > 0 ? subStringBeforeLast(name, ".") : name;
	}

	public static boolean contains(String[] arr, String s) {
		return indexOf(arr, s) >= 0;
	}

	public static int indexOf(String[] arr, String s) {
		return indexOf(arr, s, 0);
	}

	public static int indexOf(String[] arr, String s, int from) {
		for (int i = Math.max(from, 0); i < arr.length; i++)
			if (s == null ? arr[i] == null : s.equals(arr[i]))
				return i;
		return -1;
	}

	/** All indices of elements equal to s. */
	public static int[] find(String[] arr, String s) {
		int n = 0;
		int[] idx = new int[arr.length];
		for (int i = 0; (i = indexOf(arr, s, i)) >= 0; i++)
			idx[n++] = i;
		return Arrays.copyOf(idx, n);
	}

	public static String[] concatArrays(String[] a, String[] b) {
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static String[] merge(String[] a, String[] b) {
		return concatArrays(a, b);
	}

	/** Each element with suffix appended. */
	public static String[] append(String suffix, String[] arr) {
		return Arrays.stream(arr).map(s -> s + suffix).toArray(String[]::new);
	}

	public static String[] array(int n, String fill) {
		String[] a = new String[n];
		Arrays.fill(a, fill);
		return a;
	}

	public static String[] removeBlanks(String[] a) {
		return Arrays.stream(a).filter(s -> s != null && !s.isEmpty()).toArray(String[]::new);
	}

	/** Drops repeated elements, keeping the first-seen order. */
	public static String[] unique(String[] a) {
		return new LinkedHashSet<>(Arrays.asList(a)).toArray(new String[0]);
	}

	public static void sort(String[] a) {
		Arrays.sort(a);
	}

	/** The indices that sort a ascending; numbers compare by value, other texts as strings. */
	public static List<Integer> getSortedIndices(String[] a) {
		List<Integer> idx = new ArrayList<>();
		for (int i = 0; i < a.length; i++)
			idx.add(i);
		idx.sort((i, j) -> isDouble(a[i]) && isDouble(a[j]) ? Double.compare(Double.parseDouble(a[i]), Double.parseDouble(a[j]))
				: isDouble(a[i]) != isDouble(a[j]) ? (isDouble(a[i]) ? -1 : 1)
				: String.valueOf(a[i]).compareTo(String.valueOf(a[j])));
		return idx;
	}

	public static FlStringList delimitedStringArrayList(List<String[]> rows, String delim) {
		FlStringList list = new FlStringList();
		for (String[] row : rows)
			list.add(delimitedString(row, delim));
		return list;
	}

	/** Pads the short rows with pad to the length of the longest row. */
	public static List<String[]> padStringArrayList(List<String[]> rows, String pad) {
		int max = rows.stream().mapToInt(r -> r.length).max().orElse(0);
		List<String[]> out = new ArrayList<>();
		for (String[] row : rows) {
			String[] r = Arrays.copyOf(row, max);
			Arrays.fill(r, row.length, max, pad);
			out.add(r);
		}
		return out;
	}

	public static String valueOf(double d) {
		return String.valueOf(d);
	}

	public static String[] valueOf(double[] a) {
		return Arrays.stream(a).mapToObj(String::valueOf).toArray(String[]::new);
	}

	public static String[] valueOf(int[] a) {
		return Arrays.stream(a).mapToObj(String::valueOf).toArray(String[]::new);
	}

	public static String[][] valueOf(double[][] a) {
		return Arrays.stream(a).map(FlStringUtil::valueOf).toArray(String[][]::new);
	}

	/** Symbolic matrix times vector; without existingParenthesis the operands are parenthesized. */
	public static String[] multiply(String[][] m, String[] v, boolean existingParenthesis) {
		if (!existingParenthesis)
			return ArrayUtil.multiplyStrings(m, v);
		String[] r = new String[m.length];
		for (int i = 0; i < m.length; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < v.length; j++)
				sb.append(j > 0 ? "+" : "").append(m[i][j]).append('*').append(v[j]);
			r[i] = sb.toString();
		}
		return r;
	}

	/**
	 * The segments of relPath resolved against basePath and the base segments after it; an absolute
	 * relPath stands alone. "." is dropped and ".." removes the segment before it.
	 */
	public static String[] mergePathSegments(String basePath, String relPath, String... base) {
		List<String> segs = new ArrayList<>();
		List<String> paths = new ArrayList<>();
		if (!relPath.startsWith("/")) {
			paths.add(basePath == null ? "" : basePath);
			paths.addAll(Arrays.asList(base));
		}
		paths.add(relPath);
		for (String p : paths)
			for (String s : strSplit(p, '/'))
				if (s.equals("..")) {
					if (!segs.isEmpty())
						segs.remove(segs.size() - 1);
				} else if (!s.equals("."))
					segs.add(s);
		return segs.toArray(new String[0]);
	}
}
