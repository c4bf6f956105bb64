package com.zentaria.util.application;

import java.util.Locale;

/**
 * Utility class for parsing and formatting in Debug Packages.
 */
public class DebugUtil {

    /**
     * Exception generated when parsing fails.
     */
    public static class DebugParseException extends Exception {

	DebugParseException(String message) {
	    super(message);
	}

	/**
	 * The message is a fixed prefix followed by the message of the NumberFormatException.
	 */
	DebugParseException(NumberFormatException ne) {
	    super("Incorrect number format. " + ne.getMessage());
	}
    }

    /**
     * Parses the passed string into a boolean value, and throws an
     * DebugParseException for anything other than characters like
     * "false","true","no","yes,"off","on".
     * 
     * @param str the text to be converted
     * @return the Boolean counterpart of str.
     * @throws DebugParseException
     */
    public static boolean parseBoolean(String str) throws DebugParseException {
	// Lowercasing with a fixed locale keeps matching independent of the default locale, and the
	// error message shows the input as given. A null string throws NullPointerException, not
	// DebugParseException.
	String tmp = str.toLowerCase(Locale.ENGLISH);
	switch (tmp) {
	case "yes":
	case "on":
	case "true":
	    return true;
	case "no":
	case "off":
	case "false":
	    return false;
	}
	throw new DebugParseException("Invalid Boolean constant: \"" + str + "\"");
    }

    /**
     * Parses the passed string into a byte value, and throws an
     * DebugParseException for if the passed string is out of range as a
     * signed byte.
     * 
     * @param str the text to be converted
     * @return the byte counterpart of str.
     * @throws DebugParseException
     */
    public static byte parseByte(String str) throws DebugParseException {
	try {
	    // Values outside -128 to 127, such as "128", fail in Byte.parseByte and are rethrown as
	    // DebugParseException.
	    return Byte.parseByte(str);
	} catch (NumberFormatException nfb) {
	    throw new DebugParseException(nfb);
	}
    }

    /**
     * Parses the passed string into a double value, and throws an
     * DebugParseException for if the passed string is not in a legal double
     * format.
     * 
     * @param str the text to be converted
     * @return the double counterpart of str.
     * @throws DebugParseException
     */
    public static double parseDouble(String str) throws DebugParseException {
	try {
	    // Unlike the integer parsers, Double.parseDouble and Float.parseFloat ignore leading and
	    // trailing whitespace and accept "NaN" and "Infinity".
	    return Double.parseDouble(str);
	} catch (NumberFormatException nfb) {
	    throw new DebugParseException(nfb);
	}
    }

    /**
     * Parses the passed string into a float value, and throws an
     * DebugParseException for if the passed string is out of range as a float.
     * 
     * @param str the text to be converted
     * @return the float counterpart of str.
     * @throws DebugParseException
     */
    public static float parseFloat(String str) throws DebugParseException {
	try {
	    return Float.parseFloat(str);
	} catch (NumberFormatException nfb) {
	    throw new DebugParseException(nfb);
	}
    }

    /**
     * Parses the passed string into a int value, and throws an
     * DebugParseException for if the passed string is out of range as a signed
     * int.
     * 
     * @param str the text to be converted
     * @return the int counterpart of str.
     * @throws DebugParseException
     */
    public static int parseInt(String str) throws DebugParseException {
	try {
	    return Integer.parseInt(str);
	} catch (NumberFormatException nfb) {
	    throw new DebugParseException(nfb);
	}
    }

    /**
     * Parses the passed string into a long value, and throws an
     * DebugParseException for if the passed string is out of range as a signed
     * long.
     * 
     * @param str the text to be converted
     * @return the long counterpart of str.
     * @throws DebugParseException
     */
    public static long parseLong(String str) throws DebugParseException {
	try {
	    return Long.parseLong(str);
	} catch (NumberFormatException nfb) {
	    throw new DebugParseException(nfb);
	}
    }

    /**
     * Parses the passed string into a short value, and throws an
     * DebugParseException for if the passed string is out of range as a signed
     * short.
     * 
     * @param str the text to be converted
     * @return the short counterpart of str.
     * @throws DebugParseException
     */
    public static short parseShort(String str) throws DebugParseException {
	try {
	    return Short.parseShort(str);
	} catch (NumberFormatException nfb) {
	    throw new DebugParseException(nfb);
	}
    }

    /**
     * Converts the first character of the passed string to a Character, and
     * throws an DebugParseException for if the passed string consists of
     * something else than exactly one character.
     */
    public static char parseChar(String str) throws DebugParseException {
	// Escapes are resolved before the length check, so backslash-n yields one newline character.
	// Surrounding quotes are not stripped, and an empty string fails.
	String s = unescape(str);
	if (s.length() == 1) {
	    return s.charAt(0);
	} else {
	    throw new DebugParseException("Invalid character constant");
	}
    }

    public static String escapeChar(char c) {
	// Escape special characters
	switch (c) {
	case '\n':
	    return "\\n";
	case '\r':
	    return "\\r";
	case '\t':
	    return "\\t";
	case '\b':
	    return "\\b";
	case '\f':
	    return "\\f";
	case '\\':
	    return "\\\\";
	default:
	    // Escape control characters as unicode escapes
	    if (Character.isISOControl(c))
		return "\\u" + String.format("%04x", (int) c);
	    else
		return Character.toString(c);
	}
    }

    /**
     * Converts a String value to a Java expression. Removes quotes around the
     * string if present and translates escape codes.
     */
    public static String parseString(String str) throws DebugParseException {
	// Only the bare text null yields null, matching quote(null). A quoted "null" is unquoted and
	// returned as a four-letter string. Quotes are removed only when both ends carry one and the
	// length is at least two, so a lone quote is kept.
	if (str.equals("null")) {
	    return null;
	}

	// Check whether the string is in quotes
	if (str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"")) {
	    // String value with outer quotes
	    str = str.substring(1, str.length() - 1);
	}
	str = unescape(str);
	return str;
    }

    /**
     * Replaces escape sequences (such as "\n" or "\u0065") in the string with
     * corresponding Unicode characters.
     */
    private static String unescape(String str) {
	// TODO Throw exceptions for unsupported escape sequences?

	StringBuilder buf = new StringBuilder();
	char c;
	char nextChar;
	int len = str.length();
	for (int i = 0; i < len; i++) {
	    c = str.charAt(i);
	    // A lone backslash at the end has no following character and is appended unchanged.
	    if (c == '\\' && i + 1 < len) {
		nextChar = str.charAt(i + 1);
		switch (nextChar) {
		case 'n':
		    c = '\n';
		    i++;
		    break;
		case 'r':
		    c = '\r';
		    i++;
		    break;
		case 't':
		    c = '\t';
		    i++;
		    break;
		case 'b':
		    c = '\b';
		    i++;
		    break;
		case 'f':
		    c = '\f';
		    i++;
		    break;
		case 'u':
		    if (i+6 <= len) {
			int unicode = parseHex(str.substring(i + 2, i + 6));
			// If the hex digits are not valid, the backslash is kept and the 'u' is read as a
			// plain character on the next pass. The same happens when fewer than four characters
			// follow.
			if (unicode != -1) {
			    c = (char) unicode;
			    i += 5;
			}
		    }
		    break;
		// Other escape sequences...
		default:
		    // Any other escaped character stands for itself and the backslash is dropped, so a
		    // doubled backslash gives one backslash and backslash-quote gives a quote.
		    c = nextChar;
		    i++;
		}
	    }
	    buf.append(c);
	}
	return buf.toString();
    }
    /**
     * Parses a four-digit hexadecimal number.
     * 
     */
    private static int parseHex(String str) {
	// Returns -1 unless the string is exactly four hex digits. Valid results run from 0 to 0xFFFF,
	// so -1 cannot clash with a real value.
	if (str.length() != 4)
	    return -1;
	str = str.toLowerCase(Locale.ENGLISH);
	int result = 0;
	int val;
	for (int i = 0; i < 4; i++) {
	    char c = str.charAt(i);
	    if (c >= '0' && c <= '9') {
		val = c - '0';
	    } else if (c >= 'a' && c <= 'f') {
		val = 10 + c - 'a';
	    } else {
		return -1;
	    }
	    // Example: "00ff" gives ((0*16+0)*16+15)*16+15 = 255.
	    result = 16 * result + val;
	}
	return result;
    }
    
    /**
     * Returns the passed string with quotes around it and escape sequences
     * performed on characters in the string.
     * 
     * @param s The string to be quoted
     * @return the quoted string
     */
    public static String quote(String s) {
	if (s==null)
	    return "null";
	StringBuilder sb = new StringBuilder();
	sb.append('"');
	for (int i=0,l=s.length(); i<l; i++) {
	    sb.append(escapeChar(s.charAt(i)));
	}
	sb.append('"');
	return sb.toString();
    }

    /**
     * This is a way to encode class name, shape and complexity into a string.
     * Useful in case one wants to pick the appropriate icon and show the name.
     * 
     * @param c the class, can be a primitive type
     * @param shape the dimension off the data in context, 0 for a scalar etc..
     * @param complex true if the number/data in context is complex
     * @return a name that can be matched with pre-made graphics,
     *         'general_java_type.png' is returned if the type cannot be
     *         matched.
     */
    public static String iconName(Class<?> c, int shape, boolean complex) {
	// Example: int.class, shape 2, complex true gives "app_integer_matrix_data.png". A shape of 0
	// or below adds no shape part, and wrapper classes fall through to the generic icon.
	StringBuilder complexityShapeName = new StringBuilder();
	// complex values are prefixed with 'app_'
	if (complex)
	    complexityShapeName.append("app_");

	// is the name of passed value class like _data, _array_data or
	// _matrix_data
	if (c == String.class || c == char.class) {
	    complexityShapeName.append("string_");
	} else if(c == boolean.class){
	    complexityShapeName.append("boolean_");
	} else if (c == double.class || c == float.class) {
	    complexityShapeName.append("double_");
	} else if (c == int.class || c == short.class || c == long.class || c == byte.class) {
	    complexityShapeName.append("integer_");
	} else {
	    return "general_java_type.png";
	}

	if (shape == 1)
	    complexityShapeName.append("array_");
	else if (shape > 1)
	    complexityShapeName.append("matrix_");

	complexityShapeName.append("data.png");
	return complexityShapeName.toString();
    }
    
    
    /**
     * Converts a type name to the corresponding Class<?> value or returns null 
     * if the typeName is not a primitive type, its wrapper or String. 
     * 
     * @param typeName name of type
     * 
     * @return the corresponding Class<?> value or null 
     */
    public static Class<?> parseType(String typeName) {
	switch (typeName) {
	case "double":
	case "java.lang.Double":
	    return double.class;
	case "float":
	case "java.lang.Float":
	    return float.class;
	case "int":
	case "java.lang.Integer":
	    return int.class;
	case "byte":
	case "java.lang.Byte":
	    return byte.class;
	case "short":
	case "java.lang.Short":
	    return short.class;
	case "long":
	case "java.lang.Long":
	    return long.class;
	case "char":
	case "java.lang.Character":
	    // char and Character map to String.class, which iconName also treats as a string.
	    return String.class;
	case "boolean":
	case "java.lang.Boolean":
	    return boolean.class;
	case "java.lang.String":
	    return String.class;
	default:
	    return null;
	}
    }    
}
