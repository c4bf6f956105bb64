/*
 * Formats numbers for display and turns definition files and argument lists into strings and
 * string arrays through the expression parser. formatNumber and formatWithNotation choose the
 * digits and exponent style, and fall back to the original text when the formatted result does not
 * parse as a double. readDefinitions and parseArguments wrap the text in braces and parse it.
 * toValueArray then converts each argument node into a string or a nested Object[], and
 * normalizeStringArrays turns those arrays into String[] or String[][].
 */
package com.zentaria.util.format;

import com.zentaria.util.classes.exprparser.ExpressionUtil;
import com.zentaria.util.classes.exprparser.ExprNode2;
import com.zentaria.util.classes.exprparser.MatrixNode;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlNumberUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ValueFormatter {

	public ValueFormatter() {}
	
	/**
	 * One DecimalFormat is shared and rebuilt only when the digit count changes; the synchronized
	 * formatNumber serializes all access to these two statics.
	 */
	private static DecimalFormat decimalFormat = null;
	private static int cachedDigits = -1;
	
	/*
	 * Formats value with the given number of digits, keeping the exponent style of text.
	 * Text ending with a type suffix (F, f, D, d) is returned unchanged.
	 */
	public static synchronized String formatNumber(String text, double value, int digits) {
	    String trimmed = text.trim();
	    if (trimmed.length() > 0) {
	    	char c = trimmed.charAt(trimmed.length() - 1);
		    switch (c) {
		    	case 'F': case 'f': case 'D': case 'd':
		    		return text;
		    	default:
		    		break;
		    }
	    }

		int minFPL = - digits; 
		int maxFPL = 10;
		int ePos = text.indexOf("e");
		int EPos = text.indexOf("E");
		int ePosMax = Math.max(ePos, EPos);
		
		if (cachedDigits != digits) {
		    // The pattern is "#.#" plus one '#' for each digit past the first. For example,
		    // digits=3 gives "#.###", and 0 or 1 gives "#.#".
		    StringBuilder sb = new StringBuilder("#.#");
		    for (int i = 2; i <= digits; ++i) {
			    sb.append("#");
		    }

		    // The English locale fixes '.' as the decimal separator, so the check with
		    // Double.valueOf below can parse the result.
		    decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
		    decimalFormat.applyPattern(sb.toString());
		    cachedDigits = digits;
		}

		String result = null;
		// An exponent marker after the first character selects scaled formatting. For example,
		// text "1.5e3" gives exponent 3, and the result ends in "e3". A lower-case 'e' anywhere
		// past the start chooses "e" over "E".
		if (ePosMax > 0) {
			int addDigits = 0;
			int digitsShift = 0;
			int exponent = Integer.parseInt(text.substring(ePosMax + 1));
			String exponentSIGN = ((ePos > 0) ? "e" : "E"); 
		    result = FlNumberUtil.formatScaled(value, exponent, digits, decimalFormat, addDigits, digitsShift) + exponentSIGN + exponent;
		} else {   
			result = FlNumberUtil.formatExponentDigits(value, minFPL, maxFPL, digits, decimalFormat);
		}

		// Double.valueOf only checks the result; text that does not parse makes the method return
		// the original input.
		try {
			Double.valueOf(result);
			return result;
	    } catch (NumberFormatException nfe) {
	    	return text;
	    }
	}
	
	/**
	 * The low four bits of valueNotation are the digit count, so 0x23 gives 3 digits. The other
	 * bits select the notation and the superscript style through FlNumberUtil. With no notation
	 * mask set, the work is passed to formatNumber.
	 */
	public static String formatWithNotation(String text, double value, int valueNotation) throws NumberFormatException {
		int digits = (valueNotation & 0xf);
		boolean superscript = FlNumberUtil.ExpFormat.fromFlags(valueNotation) == FlNumberUtil.ExpFormat.superscript;		
		
		FlNumberUtil.Notation notation = FlNumberUtil.Notation.fromMask(valueNotation);
		if (notation != null) {	        	
			// Infinite and NaN values return fixed words before formatFull is reached.
			if (value == Double.POSITIVE_INFINITY) {
				return "Inf";
			} else if (value == Double.NEGATIVE_INFINITY) {
				return "-Inf";
			} else if (Double.isNaN(value)) {
				return "NaN";
			}
			    		
			String result = FlNumberUtil.formatFull(value, digits, true, notation);
			
			try {
				Double.valueOf(result);
				// The parse check runs on the plain result, and superscript conversion is applied
				// only after it passes.
				return superscript ? FlNumberUtil.toSuperscript(result) : result;
			} catch (NumberFormatException nfe) {
				return text;
			}	    		
		}	

		return formatNumber(text, value, digits);		
	}
	
	/**
	 * A negative precision gives the default's low four bits when useDefaultOnNegative is true,
	 * and -1 otherwise. A precision with bit 0x80 set gives -1, and any other value is returned as
	 * is. For example, (-1, true, 0x25) gives 5, 0x83 gives -1, and 6 gives 6.
	 */
	public static int resolvePrecision(int precision, boolean useDefaultOnNegative, int defaultPrecision) {		
	    if (precision < 0) {
	        if (useDefaultOnNegative) {
	        	return defaultPrecision & 0xf;
	        }

	        return -1;
	    }

	    if ((precision & 0x80) > 0) {
	    	return -1;
	    }
	    
	    return precision;
	}


	/*
	 * Reads "name = value" definitions from a file; empty lines and lines starting with # or % are skipped.
	 */
	public static Map<String, Object> readDefinitions(File file, String fileName, String definitionType) {
		// A read failure is wrapped in FlException, so callers see only unchecked exceptions.
		String[] strs = null;
		try {
			strs = FlFileUtil.readLines(file);
		} catch (IOException e) {
			throw new FlException(e);
		}
		
		Map<String, Object> definitions = new HashMap<String, Object>();
		
		for (String str : strs) {
			str = str.trim();
			if (str.length() != 0 && !str.startsWith("#") && !str.startsWith("%")) {
				// The line is split at the first '=', so "a = b = c" yields name "a" and value "b
				// = c" for the parser.
				int eqPos = str.indexOf("=");
				if (eqPos < 0) {
					FlException ue = new FlException(definitionType + "_definition_should_be_on_the_form_name_value");
					ue.addParameterPair("Expression", str);
					ue.addParameterPair("File", fileName);
	
					throw ue;
				}
	
				String defName = str.substring(0, eqPos).trim();
				String eqStr = str.substring(eqPos + 1).trim();
				
				// The braced value must parse to exactly one child element; otherwise
				// Syntax_error_in_expression is thrown with the expression, the name and the file.
				ExprNode2 rootNode = ExpressionUtil.parseExpression("{" + eqStr + "}", false, false).getChildNode(0);
				if (rootNode.childCount() != 1) {
					FlException ue = new FlException("Syntax_error_in_expression");
					ue.addParameterPair("Expression", eqStr);
					ue.addParameterPair(definitionType, defName);
					ue.addParameterPair("File", fileName);
	
					throw ue;
				}
				ExprNode2 defArgNode = rootNode.getChildNode(0);
				
				Object defArg;
				// A one-element array is used because normalizeStringArrays writes its result back
				// into an array slot. The lower-cased type forms the error key, e.g. "Color" gives
				// "Invalid_color_value".
				if (defArgNode instanceof MatrixNode) {
					defArg = toValueArray((MatrixNode) defArgNode);
					Object[] arr = new Object[] {defArg};
					normalizeStringArrays(defArgNode, arr, 0, definitionType.toLowerCase(Locale.ENGLISH));
					defArg = arr[0];
				} else {
					if (defArgNode.getText() != null) {
						defArg = defArgNode.getText();
					} else {
						defArg = defArgNode.toString();
					}
				}
				
				// A repeated name overwrites the value stored earlier in the HashMap.
				definitions.put(defName, defArg);
			}
		}
		return definitions;		
	}
	
	/**
	 * Each child of the braced list becomes one slot. Unlike readDefinitions, argumentType is used
	 * in the error key without lower-casing.
	 */
	public static Object[] parseArguments(String argString, String argumentType) {
		ExprNode2 rootNode = ExpressionUtil.parseExpression("{" + argString + "}", false, false).getChildNode(0);
		
		Object[] args = new Object[rootNode.childCount()];
		for (int i = 0; i < args.length; i++) {
			ExprNode2 argNode = rootNode.getChildNode(i);
			if (argNode instanceof MatrixNode) {
				args[i] = toValueArray((MatrixNode) argNode);
				normalizeStringArrays(argNode, args, i, argumentType);
			} else if (argNode.getText() != null) {
				args[i] = argNode.getText();	
			} else {
				args[i] = argNode.toString();
			}
		}
		
		return args;
	}
	
	/**
	 * The first element decides the shape. An empty array or a String first element gives a 1D
	 * String[], and a later non-String element throws FlException. Otherwise each element must be
	 * an Object[] of Strings, giving a String[][] that may be ragged, e.g. {{"a","b"},{"c"}} has
	 * rows of 2 and 1. The result replaces argsObject[index].
	 */
	private static void normalizeStringArrays(ExprNode2 node, Object[] argsObject, int index, String argumentType) {
		Object[] array = (Object[]) argsObject[index];
        
		// is it 1D or 2D array?
		if (array.length == 0 || array[0] instanceof String) {
			// it is 1D
            String[] buffer = new String[array.length];
            
            for (int i = 0; i < array.length; i++) {
                if (!(array[i] instanceof String)) {
                	FlException ex = new FlException("Invalid_" + argumentType + "_value");
                	ex.addParameterPair("Expression", node.toString());
                	throw ex;
                } else {
                    buffer[i] = (String) array[i];
                }
            }
            
            argsObject[index] = buffer;
            
		} else {
            // should be 2D - try to cast
            String[][] buffer = new String[array.length][];
            
            // Any failed cast, such as a scalar row or a third level of nesting, becomes
            // FlException with the offending expression.
            try {
                for (int i = 0; i < array.length; i++) {
	            	Object[] row = (Object[]) array[i];
	            	
	            	String[] rowBuffer = new String[row.length];
	            	for (int j = 0; j < row.length; j++) {
		                rowBuffer[j] = (String) row[j];
	            	}
		                
	                buffer[i] = rowBuffer;
                }
            } catch (ClassCastException e) {
				FlException ex = new FlException("Invalid_" + argumentType + "_value");
				ex.addParameterPair("Expression", node.toString());
				throw ex;
            }
            
            argsObject[index] = buffer;
		}
	}

	/**
	 * Works recursively: nested MatrixNode children become nested Object[], and each leaf becomes
	 * its getText() value or, when that is null, its toString().
	 */
	private static Object toValueArray(MatrixNode matrixNode) {
		Object[] array = new Object[matrixNode.childCount()];
		
		for (int i = 0; i < array.length; i++) {
			ExprNode2 childNode = matrixNode.getChildNode(i);
			if (childNode instanceof MatrixNode) { // matrix
				array[i] = toValueArray((MatrixNode) childNode);
			} else if (childNode.getText() != null) {
				array[i] = childNode.getText();
			} else {
				array[i] = childNode.toString();
			}
		}
		
		return array;
	}
}
