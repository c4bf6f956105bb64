package com.zentaria.util.methods;

import com.zentaria.util.classes.Complex;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public class FlNumberUtil {
	private static Pattern m_exponentPattern = Pattern.compile("0+[Ee]");
	private static Pattern m_trailingZerosPattern = Pattern.compile("0+$");
	public static Pattern integerPattern = Pattern.compile("[+-]?\\d+");

	public static final double LOG10_2 = Math.log10(2.0);

	/**
	 * Returns true if x is finite, i.e., if it is not infinite or a NaN.
	 */
	public static boolean isFinite(double x) {
		if (!Double.isInfinite(x) && !Double.isNaN(x))
			return true;
		else
			return false;
	}

	/**
	 * Returns a step size for a linearly spaced grid on the interval [xmin, xmax], chosen so that the
	 * steps are "nice" numbers (0.1, 0.2, 0.5, ...).
	 *
	 * @param xmin
	 *        Start value of the interval.
	 * @param xmax
	 *        End value of the interval.
	 * @param maxPoints
	 *        Upper limit for the number of steps in the interval.
	 *
	 * @return Grid step size.
	 */
	public static double niceStep(double xmin, double xmax, int maxPoints) {
		int i = 0;
		double diff = xmax - xmin;
		// The search starts near 1/100 of the interval. The factors 2, 2.5, 2 then repeat, giving
		// steps 1, 2, 5, 10, 20, 50 times the start. Example: diff = 7 with maxPoints = 10 goes
		// 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1 and returns 1.
		double dx = powInt(10, (int) Math.floor(Math.log10(diff)) - 2);
		// dx is zero only when the power of ten underflows; the interval width is then used as the
		// step.
		if (dx == 0)
			return diff;
		while (diff / dx > maxPoints) {
			if (i % 3 == 1)
				dx *= 2.5;
			else
				dx *= 2.0;
			i++;
		}
		return dx;
	}

	/**
	 * Returns tick values starting with {@code minData} rounded up to a multiple of {@code increment}
	 * and increasing by {@code increment} while not exceeding {@code maxData}.
	 *
	 * @param minData Starting value
	 * @param maxData Ending value
	 * @param increment Tick spacing
	 * @return Array of tick values
	 */
	public static double[] linearTicks(double minData, double maxData, double increment){
		return snapTicks(minData, maxData, increment, null);
	}

	/**
	 * Returns tick values starting with {@code minData} rounded up to a multiple of {@code increment}
	 * and increasing by {@code increment} while not exceeding {@code maxData}. Unlike
	 * {@link FlNumberUtil#linearTicks}, if the optional data parameter is specified, each tick value is
	 * replaced by the nearest element in data.
	 *
	 * @param minData Starting value
	 * @param maxData Ending value
	 * @param increment Nominal tick spacing
	 * @param data Optional data values into which tick values are to be snapped
	 * @return Array of tick values
	 */
	public static double[] snapTicks(double minData, double maxData, double increment, double[] data){
		if ((increment == 0) || (increment > maxData - minData))
			return new double[0];

		//  First tick to the right of or equal to minData
		double dataStart = Math.floor(minData / increment) * increment;
		if (dataStart < minData)
			dataStart += increment;

		//  Number of ticks up to and including one greater than or equal to maxData
		int dataSteps = (int) (Math.ceil((maxData - dataStart) / increment)) + 1;

		//  If last tick is greater than maxData, remove it
		if (dataStart + (dataSteps - 1) * increment > maxData)
			dataSteps--;

		double[] ticks = new double[dataSteps];
		for (int i = 0; i < ticks.length; i++){
			// Each tick is computed from dataStart rather than accumulated, so rounding errors do
			// not add up.
			ticks[i] = dataStart + i * increment;
			//  If data set is provided, search for the tick closest to nominal uniform
			if (data != null)
				ticks[i] = ArrayUtil.nearest(data, ticks[i]);
		}
		return ticks;
	}

	public static double  roundHalfAway(double x)
	{
		// Halves round away from zero: 2.5 gives 3 and -2.5 gives -3.
		return x >= 0 ? Math.floor(x + 0.5) : Math.ceil(x - 0.5);
	}

	public static strictfp double roundSignificant(double x, int digits, double max){
		assert max > 0;
		// Values smaller in magnitude than max * 1e-5 become 0. NaN and infinities fall through
		// unchanged.
		if (Math.abs(x) < max * 1e-5)
			return 0.0;
		if (x > Double.NEGATIVE_INFINITY && x < Double.POSITIVE_INFINITY){
			int e = decimalExponent(x)+1 - digits;
			//  Multiply x by 10^(-e) by repeated squaring (not using Math.pow)
			long y = Math.round(x * powInt(10, -e));
			// The rounded digits go through a decimal string, so the result is the double nearest
			// that decimal. Example: 123.456 with 4 digits gives e = -1, y = 1235, and the result
			// is 123.5.
			String s = y + "e" + e;
			x = Double.parseDouble(s);
		}
		return x;
	}

	public static strictfp double[] roundSignificantAll(double[] u, int digits, double max){
		// Rounds in place and returns the same array.
		for (int k = 0; k < u.length; k++)
			u[k] = FlNumberUtil.roundSignificant(u[k], digits, max);
		return u;
	}


	/**
	 * Returns {@code base} raised to the integer power {@code exp} without using the Math class,
	 * squaring the base for each power of two in {@code exp}.
	 */
	public static double powInt(double base, int exp){
		// A negative exponent computes the positive power and returns its reciprocal. Example: exp
		// = 5 (binary 101) multiplies in base and base^4.
		int negativePower = exp < 0 ? 1 : 0;
		if (negativePower != 0)
			exp = -exp;

		double power = 1.0;
		while (exp != 0){
			//  If exp is odd, multiply result by the base
			if ((exp & 1) == 1)
				power *= base;
			//  Square the base
			base *= base;
			//  Divide exponent by 2
			exp >>= 1;
		}
		return (negativePower == 0) ? power : 1.0 / power;
	}

	/**
	 * Returns 0 if abs(x) is below 1e-13 times abs(reftol), otherwise x with spurious trailing
	 * decimals rounded away.
	 *
	 * @param x
	 *        Value to clean.
	 * @param reftol
	 *        Reference tolerance, for example a current internal value used to decide whether x
	 *        should be set to zero or not.
	 *
	 * @return Cleaned x value.
	 */
	public static double cleanDecimal(double x, double reftol)
	{
		double tol = 1e-13;
		double absTol = 1e-5;
		if (!isFinite(x))
			return x;
		double thr = tol * Math.abs(reftol);
		if (Math.abs(x) < thr)
			return 0;
		// Scales are tried from the coarsest (eTop) down to e, about eight decades below x's
		// leading digit. The first scale at which x is within 1e-5 of an integer wins. Example: x
		// = 0.30000000000000004 and reftol = 1 give e = -9 and eTop = -8; y = 30000000.000000004
		// rounds to 30000000, so the result is 0.3.
		int e = decimalExponent(x * tol / absTol);
		int eTop = thr > 0 ? Math.max(decimalExponent(thr / absTol), e) : e;
		double y = x * powInt(10, -eTop);
		for (int i = eTop; i >= e; i--)
		{
			long yr = Math.round(y);
			if (Math.abs(y - yr) < absTol)
				return Double.parseDouble(yr + "e" + i);
			y *= 10;
		}
		return x;
	}

	public static double[] cleanDecimals(double[] y, double rtol)
	{
		double[] x = new double[y.length];
		for (int i = 0; i < y.length; i++)
			x[i] = cleanDecimal(y[i], rtol);

		return x;
	}

	public static double[][] cleanDecimalMatrix(double[][] y, double rtol)
	{
		double[][] x = new double[y.length][];
		for (int i = 0; i < y.length; i++)
		{
			x[i] = cleanDecimals(y[i], rtol);
		}
		return x;
	}

	/**
	 * Rounds a value to the given number of significant digits and converts it to a string,
	 * removing trailing zeros after the decimal point when no exponent is used.
	 */
	public static String formatTrimmed(double value, int precision, double rtol)
	{
		double valueRound = roundSignificant(value, precision, rtol);
		String result = shortestRepresentation(valueRound, 1.0E-14D, 5);
		if ((result.indexOf('.') > 0) && (result.indexOf('E') == -1) && (result.indexOf('e') == -1)) {
			int l = result.length() - 1;
			// Stops before the digit after the point, so "2.500" becomes "2.5" but "2.000" becomes
			// "2.0".
			while ((l > 1) && (result.charAt(l) == '0') && (result.charAt(l - 1) != '.')) {
				l--;
			}
			result = result.substring(0, l + 1);
		}
		return result;
	}

	/**
	 * Formats a vector of values so that each value gets its number of significant digits relative to
	 * the largest exponent in the vector. Values with no significant digits left become "0".
	 *
	 * @param u
	 *        Vector to be represented by strings.
	 * @param nSignif
	 *        Number of significant digits of the largest value.
	 * @return String vector of formatted floats.
	 */
	public static String[] formatAligned(double[] u, int nSignif)
	{
		if (u.length == 0)
			return new String[0];
		// Get exponent (10^x) for each element of the vector.
		int[] e = new int[u.length];
		for (int k = 0; k < u.length; k++)
		{
			e[k] = decimalExponent(u[k]);
		}
		int maxExp = ArrayUtil.max(e);
		String[] s = new String[u.length];
		for (int k = 0; k < u.length; k++)
		{
			// Each value loses one digit per decade below the largest. Example: {1234, 5.6} with 4
			// digits formats 5.6 with 1 digit as "6".
			int nSignifLocal = nSignif - (maxExp - e[k]);
			if (nSignifLocal <= 0)
				s[k] = "0";
			else
				s[k] = FlNumberUtil.formatAuto(u[k], nSignifLocal);
		}
		return s;
	}

	public static String formatAuto(double x, int nSignif)
	{
		return formatNotation(x, nSignif, Notation.auto);
	}

	public static String formatNotation(double value, int precision, Notation notation)
	{
		if (value == Double.POSITIVE_INFINITY)
			return "Inf";
		if (value == Double.NEGATIVE_INFINITY)
			return "-Inf";
		if(Double.isNaN(value))
			return "NaN";

		String result;

		// The exponent is normalised to drop '+' and leading zeros: 123456 at precision 3 becomes
		// "1.23E5", 1.0 becomes "1.00E0" and 1.2e-5 becomes "1.20E-5".
		String sci = String.format(Locale.US, "%." + (precision - 1) + "E", value)
										.replace("E-0", "E-")
										.replace("E+", "E")
										.replaceFirst("E0+", "E0");

		if (!sci.endsWith("E0"))
				sci = sci.replace("E0", "E");

		int e = decimalExponent(value);
		String fixed = null;
		// Rounding can carry into the next decade; for example, 9.996 at precision 3 formats as
		// "10.00". The second pass reparses the result and recomputes e, giving "10.0", and the
		// later notation choice uses that e.
		for (int i = 0; i < 2; i++){
			if (i == 1){
				value = Double.parseDouble(fixed);
				e = decimalExponent(value);
			}
			fixed = (String.format(Locale.US, "%" + precision + "." + Math.max(0, precision- e - 1) + "f", value)).trim();
		}

		if (notation == Notation.decimal){
			result = fixed;
		}else if (notation == Notation.scientific){
			result = sci;
		}else if (notation == Notation.engineering){
			int i = sci.indexOf('E');
			double mantissa = Double.valueOf(sci.substring(0, i));
			int exp = Integer.parseInt(sci.substring(i + 1));
			// Java's % keeps the sign, so negative exponents also move down to a multiple of 3:
			// 1.23E-5 becomes 12.3E-6, and 1.23E5 becomes 123E3.
			while (exp % 3 != 0){
				mantissa *= 10.0;
				exp--;
			}
			String eng = (formatNotation(mantissa, precision, Notation.decimal) + "E" + exp);
			if (e < 3 && e >= 0 && eng.length() >= fixed.length())
				result = fixed;
			else
				result = eng;
		}else{ // Automatic format
			// Scientific form is chosen when the integer part needs more digits than precision, or
			// when it is the shorter string.
			if (e >= precision || sci.length() < fixed.length())
				result = sci;
			else
				result = fixed;
		}
		return result;
	}

	/**
	 * Similar to {@code formatNotation}, but trims decimals depending on the value of trim.
	 * @param value The value to format
	 * @param precision number of digits
	 * @param trim whether or not to trim decimals
	 * @return A String representation that corresponds to the parameter settings.
	 */
	public static String formatOptionalTrim(double value, int precision, boolean trim)
	{
		return formatFull(value, precision, trim, Notation.auto);
	}

	/**
	 * Formats a numeric string that may end with a unit in brackets, such as "1.5[ms]". The unit is
	 * appended to the formatted number after a space.
	 */
	public static String formatWithUnitSuffix(String value, int precision)
	{
		int i0 = value.indexOf("[");
		String suffix = "";
		if (i0 >= 0)
		{
			// The unit is taken to run up to the last character, for example "1.5[ms]" gives "
			// ms". Without '[', no suffix is added.
			suffix = " " + value.substring(i0 + 1, value.length() - 1);
			value = value.substring(0, i0);
		}

		return formatOptionalTrim(Double.parseDouble(value), precision, true) + suffix;
	}

	public static String formatFull(double value, int precision, boolean trim, Notation notation)
	{
		String result = formatNotation(value, precision, notation);
		if (trim)
		{
			if (notation == Notation.engineering)
			{
				int i0 = result.lastIndexOf('.');
				if (i0 >= 0)
				{
					// Trimming only happens when everything after the last point is digits.
					// Engineering results that carry an exponent keep their zeros.
					boolean allDigits = true;
					for (int i = i0 + 1; i < result.length(); i++)
					{
						allDigits = allDigits && Character.isDigit(result.charAt(i));
					}

					if (allDigits)
					{
						int i2 = result.length();
						while ((i2 > i0 + 1) && (result.charAt(i2 - 1) == '0')) {
							i2--;
						}
						result = result.substring(0, i2);
						if (result.endsWith("."))
							result = result.substring(0, result.length() - 1);
					}
				}
			}
			else
			{
				result = trimNumber(result);
			}
			result = result.trim();
		}
		return result;
	}

	public static String formatByNotation(double value, Notation notation)
	{
		if (Double.isInfinite(value))
			return value > 0 ? "Inf" : "-Inf";

		switch (notation)
		{
		case decimal:
		{
			if (isInt(value))
				return Integer.toString((int) value);
			String str = FlStringUtil.valueOf(value);
			if (str.indexOf('E') < 0)
				return str;
			else
				return formatNotation(value, 16, Notation.decimal);
		}
		case scientific:
			return formatNotation(value, 16, Notation.scientific);
		case engineering:
			return formatNotation(value, 16, Notation.engineering);
		default:
			return FlStringUtil.valueOf(value);
		}
	}

	public static String formatScaled(double x, int index, int precision,
			DecimalFormat df, int minExp, int maxExp)
	{
		if (String.valueOf(x).equals("NaN")) return "NaN";
		if (String.valueOf(x).equals("Infinity")) return "Inf";
		if (String.valueOf(x).equals("-Infinity")) return "-Inf";
		// Neg = toggle
		boolean sign = (x < 0);
		if(sign) x=-x;
		// Round number, modify the precision for large numbers
		if (index < minExp)
			precision += Math.abs(index); // incr precision for small numbers
		// rounding
		double y = FlNumberUtil.roundHalfAway( x * powInt(10,precision) );
		// modify the precision to the right value for large numbers
		if ((index > maxExp) || (index < minExp))
			precision += index;
		y /= powInt(10,precision);

		// Neg = toggle
		if(sign){
			y = -y;
		}

		String s = df.format(y);

		// A small negative value can round to zero; the sign is dropped from the result.
		if (s.equals("-0")) {
			s = "0";
		}

		return s;
	}

	public static String formatLatex(double value, int precision, Notation notation, ExpFormat expFormat, boolean multiplySign, SymbolFormat symbolFormat)
	{
		if(Double.isInfinite(value)){
			if(value < 0){
				return "-Inf";
			}else{
				return "Inf";
			}
		}else if(Double.isNaN(value)){
			return "NaN";
		}

		String result = formatNotation(value, precision, notation);
		boolean exp = result.contains("E") || result.contains("e");

		if(notation == Notation.auto || !multiplySign){
			result = trimNumber(result);
		}

		// Trimming happens before this replacement, so the patterns above still see plain
		// E-notation. Only an uppercase 'E' is replaced.
		if (exp)
		{
			if (expFormat == ExpFormat.superscript)
			{
				switch (symbolFormat)
				{
				case LaTeX:
					result = result.replace("E", " $\\cdot$ 10\\textsuperscript {");
					result += "}";
					break;
				case LaTeXMath:
					result = result.replace("E", " \\cdot 10^{");
					result += "}";
					break;
				case Unicode:
					result = toSuperscript(result);
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

	public static String trimNumber(String result)
	{
		// Trim trailing zeros if we're not using an exponent
		if (result.contains("E") || result.contains("e")){
			// Trailing zeros of a fractional mantissa are removed, and so is a bare point:
			// "1.200E5" becomes "1.2E5" and "1.000E5" becomes "1E5".
			if (result.indexOf('.') >= 0)
				result = m_exponentPattern.matcher(result).replaceFirst("E").replace(".E", "E");
		}else if (result.indexOf('.') > 0){
			result = m_trailingZerosPattern.matcher(result).replaceFirst("");
			if (result.endsWith("."))
				result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Returns a fixed-point string representation of x, followed by an exponent suffix such as "e-6"
	 * when the decimal exponent of x is outside [minExp, maxExp].
	 */
	public static String formatExponentDigits(double x, int minExp, int maxExp, int precision, DecimalFormat df)
	{
	  int exp = 0;   // Power-of-ten exponent

	  // Check for very small numbers or zero
	  if (Math.abs(x) < 4.94e-321) // failure tolerance
		return "0";

	  // Check for very large numbers, symbolize +/- Infinity
	  if (Math.abs(x) > 1.7976931348623156e+305) // failure tolerance
		 return ((x < 0.0) ? "-Inf" : "Inf");

	  // First determine exponent
	  exp = FlNumberUtil.decimalExponent(x);

	  // Exponent suffix only outside [minExp, maxExp]
	  String suffix = "";
	  if( (exp < minExp || exp > maxExp) && Math.abs(exp)< Integer.MAX_VALUE)
		suffix = "e" + exp;

	  // Format fixed point
	  return formatScaled(x, exp, precision, df, minExp, maxExp) + suffix;
	}

	/**
	 * Computes and returns the decimal exponent of a number d.
	 * @param d Number to compute the exponent of.
	 * @return The exponent, exp of N, where N = m * 10^exp and 1 <= m < 10.
	 */
	public static int decimalExponent(double d) {
		// Zero, NaN and infinities all return 0, so callers cannot tell them apart from values in
		// [1, 10) by the exponent alone.
		if (d == 0 || !isFinite(d))
			return 0;

		d = Math.abs(d);

		// Fast approximation based on the binary exponent
		int exp = (int) (LOG10_2 * Math.getExponent(d));
		d = exp >= 0 ? d / powInt(10, exp) : d * powInt(10, -exp);

		// Better accuracy = detect if need to examine values above
		while (d >= 10.0) {
			d /= 10.0;
			exp++;
		}
		// Or values below
		while (d < 1.0) {
			d *= 10.0;
			exp--;
		}
		return exp;
	}

	public static String formatComplex(double re, double im, String suffix, boolean tree, boolean isvalexpr, int precision, boolean trim)
	{
		return formatComplexWithNotation(re, im, suffix, tree, isvalexpr, precision, trim, Notation.auto, ComplexNotation.rectangular);
	}

	public static String formatComplexWithNotation(double re, double im, String suffix, boolean tree, boolean isvalexpr, int precision, boolean trim, Notation notation, ComplexNotation complexNotation)
	{
		double[] parts = normalizeComplexParts(re, im, tree, isvalexpr, precision);
		re = parts[0];
		im = parts[1];
		switch (complexNotation)
		{
		case polar:
		{
			Complex z = new Complex(re, im);
			double abs = z.abs();
			double arg = z.argDegrees();
			String s1 = tree ? formatByNotation(abs, notation) : formatFull(abs, precision, trim, notation);
			String s2 = tree ? formatByNotation(arg, notation) : formatFull(arg, precision, trim, notation);
			return s1 + "\u2220" + s2 + "\u00B0";
		}
		default:
		{
			String sre = tree ? formatByNotation(re, notation) : formatFull(re, precision, trim, notation);
			double absImag = Math.abs(im);
			String sim = tree ? formatByNotation(absImag, notation) : formatFull(absImag, precision, trim, notation);
			return joinComplex(re, sre, im, sim, suffix);
		}
		}
	}

	public static double[] normalizeComplexParts(double re, double im, boolean tree, boolean isvalexpr, int precision)
	{
		if (isvalexpr)
		{
			double tol = tree ? powInt(2, 53) : powInt(10, precision);
			// Only for value expressions, a part smaller than the other by more than tol is
			// dropped: 2^53 in tree mode, 10^precision otherwise. Example: precision 5 with re = 1
			// and im = 1e-6 drops im.
			if ((im != 0) && (Math.abs(re) > tol * Math.abs(im)))
				im = 0;

			if ((re != 0) && (Math.abs(im) > tol * Math.abs(re)))
				re = 0;
		}

		// When both parts are NaN, only one NaN is shown.
		if (String.valueOf(re).equals("NaN") && String.valueOf(im).equals("NaN"))
			im = 0;

		return new double[]{re, im};
	}

	public static String joinComplex(double re, String sre, double im, String sim, String suffix)
	{
		if (im != 0)
		{
			if (re == 0) sre = "";

			// A magnitude of exactly "1" is omitted along with a leading '*' of the suffix.
			// Infinite or NaN magnitudes get a '*' added instead.
			if ("1".equals(sim)) {
				sim = "";
				if (suffix.startsWith("*"))
					suffix = suffix.substring(1);
			}
			else if ((java.lang.Double.isInfinite(im) || java.lang.Double.isNaN(im)) && !suffix.startsWith("*"))
				suffix = "*" + suffix;

			String s0 = "";
			// '+' is written only when a real part precedes it. The magnitude string carries no
			// sign because the caller passes |im|.
			if (im < 0)
				s0 = "-";
			else if (re != 0) {
				s0 = "+";
			}

			return sre + s0 + sim + suffix;
		}
		return sre;
	}

	public static String shortestRepresentation(double value, double relTol, int minSignificantDigit)
	{
	  assert relTol > 0;
	  if (Double.isInfinite(value) || Double.isNaN(value)){
		  return String.valueOf(value);
	  }
	  // Find how many significant decimals there is
	  int numSigDecimal = 20;
	  double up_value = value; // initial value
	  while ((up_value == value) && (numSigDecimal-- > 0)){
		up_value = Double.valueOf(String.format(Locale.US, "%40." + numSigDecimal + "e", value)).doubleValue();
	  }
	  numSigDecimal++;
	  String strVal = String.format(Locale.US, "%40." + numSigDecimal + "e", value).trim();
	  // The first loop finds the fewest digits that reproduce value exactly. This loop keeps
	  // dropping digits while the relative error stays below relTol; the increment afterwards
	  // restores the last count that passed.
	  while (Math.abs((up_value - value) / Math.max(value, up_value)) < relTol && numSigDecimal-- > 0){
		up_value = Double.valueOf(String.format(Locale.US, "%40." + numSigDecimal + "e", value)).doubleValue();
	  }
	  numSigDecimal++;

	  String lowStr = String.format(Locale.US, "%40." + numSigDecimal + "e", value).trim();
	  String upStr = null;

	  // The rounded form is used only when it saves at least minSignificantDigit characters over
	  // the exact form.
	  if ((strVal.length() - lowStr.length()) >= minSignificantDigit){
		upStr = Double.toString(Double.valueOf(lowStr).doubleValue());
	  }else{
		upStr = Double.toString(Double.valueOf(value).doubleValue());
	  }
	  // Trim trailing zeros on integer values
	  if (-10000.0 < value && value < 10000.0) {
		double v = Double.valueOf(value).doubleValue();
		double vr = Math.round(v);
		if (v == vr) {
		  upStr = String.valueOf(Math.round(vr));
		}
	  }

	  return upStr;
	}

	/**
	 * Choose one of ten nearest ticks, picking the one that looks most sensible
	 */
	public static double nearestTick(double x, double delta)
	{
	  double step = delta / 10.0;
	  double[] y = new double[10];
	  int[] len = new int[10];
	  for (int i = 0; i < y.length; i++)
	  {
		// The candidates are multiples of delta/10 around x, and index 4 is x rounded. Any string
		// at most one character longer than the shortest qualifies, and the one nearest index 4
		// wins. The starting index 10 is farther from 4 than any candidate.
		y[i] = Math.round( x / step + i - 4) * step;
		len[i] = String.valueOf(y[i]).length();
	  }
	  int minlen = ArrayUtil.min(len);
	  int index = 10;
	  for (int i = 0; i < 10; i++)
	  {
		if (len[i] <= minlen + 1)
		{
		  if (Math.abs(i - 4) < Math.abs(index - 4))
			index = i;
		}
	  }
	  return y[index];
	}

	public static boolean isClose(double x, double y, double reltol)
	{
	  // The tolerance is relative to the larger magnitude; with reltol 0, only exact equality
	  // passes.
	  if (Math.abs(x - y) <= Math.max(Math.abs(x), Math.abs(y)) * reltol)
		return true;
	  return false;
	}

	/**
	 * Replaces the exponent marker of a number in E-notation by "\u00b710" and the ASCII digits and
	 * signs of its exponent by Unicode superscript characters.
	 *
	 * @param text
	 *            The double in E-notation to potentially transform.
	 * @return The input string with superscripted digits in its exponent.
	 */
	public static String toSuperscript(String text)
	{
		StringBuilder sb = new StringBuilder();
		boolean isInExponent = false;

		for (char c : text.toCharArray())
		{
			switch (c)
			{
			case 'E':
			case 'e':
				sb.append("\u00b710");
				isInExponent = true;
				continue;
			case '-':
				if (isInExponent)
					c = '\u207b';
				break;
			case '+':
				if (isInExponent)
					continue;
				break;
			case '1':
				if (isInExponent)
					c = '\u00b9';
				break;
			case '2':
			case '3':
				// '2' and '3' map to the Latin-1 superscripts U+00B2 and U+00B3. The other digits
				// map to U+2070 onwards.
				if (isInExponent)
					c = (char)(0x80 + (int)c);
				break;
			case '0':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				if (isInExponent)
					c = (char)(0x2040 + (int)c);
				break;
			default:
				// Any other character ends the exponent. A '+' inside the exponent is dropped.
				isInExponent = false;
			}
			sb.append(c);
		}

		return sb.toString();
	}

	public static String formatDuration(long durationMs, String durationUnit, IUnitConverter unitConverter)
	{
	    double dur = ((double) durationMs) / 1000.0;
	    int durationSec = (int) Math.round(dur);

	    // Negative durations give an empty string. Otherwise the duration is rounded to whole
	    // seconds.
	    if (durationMs < 0)
	      return "";

	    if ("hr:min:sec".equals(durationUnit) || "h:min:s".equals(durationUnit))
	    {
	      int h = durationSec / 3600;
	      int m = (durationSec - h * 3600) / 60;
	      int s = durationSec - 3600 * h - 60 * m;

	      String[] units = durationUnit.split(":");
	      StringBuilder sb = new StringBuilder();
	      // Hours are omitted when zero. Minutes are shown whenever hours are, even if zero.
	      // Example: 3725000 ms gives 1, 2 and 5 with the unit labels split from durationUnit.
	      if (h > 0)
	        sb.append( h ).append( " " ).append( units[0] ).append( " ");
	      if (sb.length() > 0 || m > 0)
	        sb.append( m ).append( " " ).append( units[1] ).append( " ");
	      sb.append(s).append(" ").append(units[2]);
	      return sb.toString();
	    }

	    if ("detailed".equals(durationUnit))
	    {
	      return FlLocale.getString("X[time_in_s]#" + durationSec
	          + durationText(durationSec));
	    }

	    int[] bdpExp = unitConverter.getBaseDimPowers(durationUnit);
	    // Any other unit must have the dimension of time.
	    if (!Arrays.equals(BaseDimensions.TIME.unitVector(), bdpExp)){
	      throw new UnitException("Inconsistent_unit");
	    }

	    String strDurationInUnit = UnitUtil.convertUnit(dur + "[1/" + durationUnit + "]", unitConverter, new boolean[] {true});
	    return strDurationInUnit + " " + durationUnit;
	  }

	public static String durationText(int durationSec)
	{
	    String durationText = "";
	    // Durations of 60 s or less give an empty string. A plural 's' is added for every count
	    // other than 1.
	    if (durationSec > 60) {
	      int d = durationSec / 86400;
	      int h = (durationSec - (d * 24 * 3600)) / 3600;

	      int m = (durationSec - (d * 24 * 3600) - (h * 3600)) / 60;
	      int s = durationSec - (d * 24 * 3600) - (h * 3600) - (60 * m);

	      durationText = (new StringBuilder()).append( durationText ).append( "@# " ).toString();
	      if (d > 0)
	        durationText = (new StringBuilder()).append( durationText ).append( "@(_x_day" ).append( ( d == 1) ? "" : "s" ).append( "#" ).append( d ).append( "@,_x_hour" ).append( ( h == 1) ? "" : "s" ).append( "#" ).append( h ).append( "@,_x_minute" ).append( ( m == 1) ? "" : "s" ).append( "#" ).append( m ).append( "@,_x_second" ).append( ( s == 1) ? ")" : "s)" ).append( "#" ).append( s ).toString();
	      else if (h > 0)
	        durationText = (new StringBuilder()).append( durationText ).append( "@(_x_hour" ).append( ( h == 1) ? "" : "s" ).append( "#" ).append( h ).append( "@,_x_minute" ).append( ( m == 1) ? "" : "s" ).append( "#" ).append( m ).append( "@,_x_second" ).append( ( s == 1) ? ")" : "s)" ).append( "#" ).append( s ).toString();
	      else
	        durationText = (new StringBuilder()).append( durationText ).append( "@(_x_minute" ).append( ( m == 1) ? "" : "s" ).append( "#" ).append( m ).append( "@,_x_second" ).append( ( s == 1) ? ")" : "s)" ).append( "#" ).append( s ).toString();
	    }
	    return durationText;
	}

	public static String formatSeconds(int durationSec)
	{
		String durationText = "";
		// Durations of 1 s or less give a fixed "< 1" text.
		if (durationSec <= 1)
			return "< 1 " + FlLocale.getString("second[time]");
		durationText = FlLocale.getString("x_seconds#" + durationSec);
		if (durationSec > 60)
			durationText += " " + FlLocale.getString(durationText(durationSec));
		return durationText;
	}

	/**
	 * Checks is the value is integer or not.
	 *
	 * @param val
	 *            Double value to be checked.
	 * @return true if the value is integer
	 * @return false if the value is double.
	 */
	public static boolean isInt(double val)
	{
		// The range test comes first so the int cast is meaningful. NaN and infinities fail it.
		if (val >= Integer.MIN_VALUE && val <= Integer.MAX_VALUE && (int) val == val)
			return true;
		return false;
	}

	public static boolean isNearInt(double x, double tol)
	{
		boolean a = (x >= Integer.MIN_VALUE) && (x <= Integer.MAX_VALUE);
		if (a)
		{
			if (Math.abs(x) > 0.5)
			{
				// x is rounded to about 11 significant digits and then compared with its
				// truncation toward zero. A value just below an integer counts only if that
				// rounding reaches the integer.
				int exp = (10 - (int) Math.floor(Math.log10(Math.abs(x))));
				double d1 = powInt(10, exp);
				double d2 = Math.round(x * d1) / d1;
				double rerr = Math.abs((((int) (d2)) - d2) / x);
				a = rerr < tol;
			}
			else
			{
				a = Math.abs(x) < tol;
			}
		}
		return a;
	}

	/**
	 * Checks is the all values in an array are integers
	 *
	 * @return true if all values in the array are integers
	 * @return false if all values in the array are not integers
	 */
	public static boolean allInt(double[] vec) {
		for (double value : vec) if (!isInt(value)) return false;
		return true;
	}

	/**
	 * Checks whether all elements of a matrix (double[][]) are integers.
	 * @param mat A 2D-array of doubles.
	 * @return true if all values in the 2D-array are integers, otherwise false.
	 */
	public static boolean allIntMatrix(double[][] mat) {
		for (double[] vec : mat) if (!allInt(vec)) return false;
		return true;
	}

	/**
	 * Newton iteration estimating the point where the geometric and the uniform part of a mixed grid
	 * on [n, m] join.
	 * @param c Initial estimate of the boundary point
	 * @param n Start of the interval
	 * @param m End of the interval
	 * @param l Number of points in the geometric grid
	 * @param r Total number of grid points
	 * @param Niter Maximum number of iterations
	 * @return Estimate of the boundary point.
	 */
	public static double estimateParameter(double c, double n, double m, int l, int r, int Niter) {
		assert (l > 0);
		double x0 = c;
		double x = x0;
		//  Newton iteration to estimate x
		for (int iter = 0; iter < Niter; iter++) {
			//  Evaluate function and derivative and then update x
			double xmax = Math.sqrt(n) * Math.sqrt(x);
			double xmin = Math.sqrt(x) * Math.sqrt(m);
			double safety_factor = 0.99;
			double dxmx = (xmin - x) * safety_factor;
			double dxmn = (xmax - x) * safety_factor;
			double dx = m - x;
			dx /= (double) (r - l - 1);
			double beta = l;
			beta = (Math.log(x) - Math.log(n)) / beta;
			//  Derivative of the function
			double dfx = 1.0 / (m - x) + 1.0 / x + Math.exp(-beta) / (l * x * Math.expm1(-beta));
			// The iteration drives log(dx) - log(x * (1 - e^-beta)) to zero. At the root, the last
			// geometric gap before x equals the uniform spacing dx of the rest of the grid.
			double deltax = (Math.log(dx) - Math.log(x) - Math.log(-Math.expm1( -beta))) / dfx;
			//  Update x by deltax
			deltax = Math.min(dxmx, Math.max(dxmn, deltax));
			x += deltax;
			// The 1e-300 term keeps the stopping test usable when x is near zero.
			if (Math.abs(deltax) < 1.0e-12 * x + 1.0e-300)
				break;
		}
		return x;
	}

	/**
	 * Generates non-uniformly spaced points over [a,b] as a
	 * mixed grid of uniform and geometric grids.
	 * {@code r} is the total number of grid points and {@code l} is the number of left-most
	 * points of the grid corresponding to a geometric grid, the rest are distributed on
	 * a uniform grid.
	 *
	 * The boundary between the two grids is at {@code x = c}
	 *
	 * @param a The start of the interval.
	 * @param b The end of the interval.
	 * @param r The total number of grid points.
	 * @return array with computed values of the grid.
	 *
	 */
	public static double[] mixedGrid(double a, double b, int r){
		double dx;
		double a0 = a;
		//  Start point for iteration
		a = Math.min(a0, b);
		//  End point for iteration
		b = Math.max(a0, b);
		//  Are there points in the geometric grid?
		double x = b - a;
		// l is always less than half of r; for example, b - a = 10 and r = 20 give l = 8. A
		// geometric part needs a > 0, because log(a) is taken.
		int l = (int) (Math.floor(r * (0.5 * x / (2.5 + x))));
		if (l == 0)
			return linspace(a, b, r);

		//  Default point at which geometric and linear intervals join
		double c = a + x / (r - l);
		//  Make an initial estimate of the geometric-uniform grid boundary point
		double x0 = c;
		//  Estimation of the geometric-uniform grid boundary point
		c = estimateParameter(x0, a, b, l, r, 20);
		// A NaN from the Newton iteration falls back to the default boundary a + (b - a)/(r - l).
		if (Double.isNaN(c)) {
			assert (false);
			c = x0;
		}

		double[] xg = new double[r];
		//  Make the geometric grid values
		double beta = l;
		beta = (Math.log(c) - Math.log(a)) / beta;
		for (int i = 0; i < l; i++)
			xg[i] = a * Math.exp(beta * i);

		//  Compute the linear grid spacing
		dx = (b - c) / (double) (r - l - 1);
		//  Make the linear grid values
		for (int i = l; i < r; i++)
			xg[i] = c + dx * (i - l);

		//  Return the mixed grid values
		return xg;
	}

	/**
	 * Function computing linearly spaced vector from {@code a} to {@code b} with {@code r} element.
	 *
	 * @param a The start of the interval.
	 * @param b The end of the interval.
	 * @param r The total number of grid points.
	 * @return Linearly space vector.
	 */
	public static double[] linspace(double a, double b, int r) {
		double[] values = new double[r];
		for (int i = 0; i < r; i++) {
			values[i] = a + (i * (b - a)) / (r - 1);
		}
		return values;
	}

	public static String formatBytes(long size, int nSignifs) {
		long n = size;
		String unit = "B";
		int[] exps = {1, 2, 3, 4};
		String[] units = {"KB", "MB", "GB", "TB"};
		double limit = Math.pow(10, nSignifs - 1);
		for (int i = 0; i < exps.length; i++) {
			double p = Math.pow(1024, exps[i]);
			// A unit is used only if the count in it keeps at least nSignifs digits. Example:
			// 5,000,000 bytes with 2 digits gives "4883 KB", because it is below 10 MB.
			if (size >= limit*p) {
				n = Math.round(size/p);
				unit = units[i];
			}
		}
		return n + " " + unit;
	}

	/**
	 * The notations which may be applied to complex numbers formatting.
	 *
	 */
	public enum ComplexNotation
	{
		rectangular, polar
	}

	/**
	 * Notations which may be applied to number formatting
	 */
	public enum Notation
	{
		decimal(64),
		scientific(96),
		engineering(-1),
		auto(32);
		private final int mask;

		/* Masks for the number formatting */
		public final static int MASK_PRECISION = 15;
		public final static int MASK_FLAG = 128;
		public final static int MASK_SCIENTIFIC = 96;
		private Notation(int m)
		{
			mask = m;
		}

		public int getMask()
		{
			return mask;
		}

		public static Notation fromMask(int m)
		{
			// Only bits 32 and 64 are read, and 0 gives null. engineering, with mask -1, is never
			// returned.
			int notation = m & MASK_SCIENTIFIC;
			Notation result = null;
			if (notation > 0)
			{
				for (Notation n : values())
				{
					if (n.getMask() == notation)
					{
						result = n;
						break;
					}
				}
			}
			return result;
		}
	}

	public enum ExpFormat
	{
		E,
		superscript;

		public static final int SUPERSCRIPT_FLAG = 1 << 4;

		public int getFlag()
		{
			return this == superscript ? SUPERSCRIPT_FLAG : 0;
		}

		public static ExpFormat fromFlags(int flags)
		{
			// Only bit 16 selects superscript; every other flag value gives E.
			return (flags & SUPERSCRIPT_FLAG) > 0 ? superscript : E;
		}
	}

	public enum SymbolFormat
	{
		LaTeX, LaTeXMath, Unicode
	}


}
