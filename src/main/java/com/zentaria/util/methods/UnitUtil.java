package com.zentaria.util.methods;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.classes.Pair2;
import com.zentaria.util.classes.StringIntPair;
import com.zentaria.util.classes.exprparser.ExprNode2;
import com.zentaria.util.classes.exprparser.ExpressionUtil;
import com.zentaria.util.classes.exprparser.UnitMultiplyNode;
import com.zentaria.util.classes.symbolic.ExpressionConverter;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.FlNumberException;
import com.zentaria.util.interfaces.IUnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 *
 * Helper methods for unit and symbolic math conversions.
 * 
 */
public class UnitUtil {

    /**
     * Created lazily by the methods below and dropped by resetCache.
     */
    private static transient volatile ExpressionConverter symbolicCache;
    /**
     * Formatted results keyed by input and flags. It is shared by simplifyExpr and the CGS branch
     * of convertUnit.
     */
    private static transient Map<String, String> stringCache = new HashMap<String, String>();
    /**
     * Total characters of all cached keys plus values.
     */
    private static transient int cacheSize = 0;
    /**
     * Bound in characters, not entries.
     */
    private static final int MAX_CACHE_SIZE = 1000000;

    /**
     * Simplify array of unit expressions into separate parts
     *
     * @param originalUnitExpressions
     *            to simplify
     * @return the simplified units
     */
    public static String[] simplifyUnits(String[] originalUnitExpressions) {
        // Joins the units with commas so they are simplified in one call, then splits the result
        // back into trimmed parts.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < originalUnitExpressions.length; ++i) {
            sb.append(i > 0 ? "," : "").append(originalUnitExpressions[i]);
        }
        return FlStringUtil.trim(FlStringUtil.strSplitBalanced(simplifyExpr(sb.toString(), true)));
    }

    public static String simplifyExpr(String expr) {
        return simplifyExpr(expr, false);
    }

    public static String simplifyExpr(String expr, boolean unitsOnly) {
        return simplifyExpr(expr, unitsOnly, false);
    }

    public static synchronized String simplifyExpr(String expr, boolean unitsOnly, boolean convertToCGS) {
        // Null, empty and "0" are returned as given and never cached.
        if (expr == null || expr.length() == 0 || expr.equals("0")) {
            return expr;
        }
        // Both flags are part of the key, so "m*s" is cached separately as "m*s$true$false" and
        // "m*s$false$false".
        String cacheKey = expr + "$" + unitsOnly + "$" + convertToCGS;
        String formatted = stringCache.get(cacheKey);
        if (formatted == null) {
            // Lazy init of the symbolic parser instance:
            if (symbolicCache == null) {
                symbolicCache = new ExpressionConverter();
            }
            formatted = symbolicCache.format(expr, false, unitsOnly, convertToCGS);
            putCache(cacheKey, formatted);
        }
        return formatted;
    }

    public static void clearCache() {
        stringCache.clear();
        cacheSize = 0;
    }

    /**
     * Reaching the bound clears the whole cache before the new entry goes in. An entry larger than
     * the bound is still stored.
     */
    private static void putCache(String key, String value) {
        int incrementSize = key.length() + value.length();
        if (incrementSize + cacheSize > MAX_CACHE_SIZE) {
            clearCache();
        }
        stringCache.put(key, value);
        cacheSize += incrementSize;
    }

    /**
     * Also drops the engine, so the next use builds a new one.
     */
    public static void resetCache() {
        symbolicCache = null;
        stringCache = new HashMap<String, String>();
    }

    /**
     * Normalizes units to have only the units identifiers, not conversions
     * factors.
     *
     * @param unitExpr the unit expression
     * @return the simplified expression.
     */
    public static String normalizeUnits(String unitExpr) {
        ExprNode2 node = ExpressionUtil.parseExpression(unitExpr, false, false);
        Map<String, Integer> doubleMap = node.getUnitExponents();
        // The order of the output follows the iteration order of the exponent map.
        String[] symbols = new String[doubleMap.size()];
        int[] exponents = new int[doubleMap.size()];
        int i = 0;
        for (Map.Entry<String, Integer> entry : doubleMap.entrySet()) {
            symbols[i] = entry.getKey();
            exponents[i++] = entry.getValue();
        }
        return FlStringUtil.getUnitExpr(symbols, exponents);
    }

    public static int[] getDimensions(FlStringList errorMessages, IUnitConverter converter, String originalInformativeName, int indent) {
        return ExpressionUtil.parseExpression(originalInformativeName, true, false).parseUnits(errorMessages, converter, indent, false);
    }

    /**
     * These static methods share the class lock, and the nested calls re-enter it.
     */
    public static synchronized String[][] convertUnits2D(String[][] unitExpressions, IUnitConverter converter, boolean... cgsFlagAndSimplifyStrict) {
        return Stream.of(unitExpressions)
                .map(row -> convertUnits(row, converter, cgsFlagAndSimplifyStrict)).toArray(String[][]::new);
    }

    public static synchronized String[] convertUnits(String[] unitExpressions, IUnitConverter converter, boolean... cgsFlagAndSimplifyStrict) {
        return Stream.of(unitExpressions).map(unitExpression -> convertUnit(unitExpression, converter, cgsFlagAndSimplifyStrict)).toArray(String[]::new);
    }

    public static synchronized String convertUnit(String unitExpression, IUnitConverter converter, boolean... cgsFlagAndSimplifyStrict) {
        // Plain numbers pass through unchanged.
        if (unitExpression == null || unitExpression.length() == 0 || FlStringUtil.isDouble(unitExpression)) {
            return unitExpression;
        }
        // Optional flags: the first selects CGS and the second strict simplification. A missing
        // flag means false.
        boolean convertToCGS = (cgsFlagAndSimplifyStrict.length > 0) ? cgsFlagAndSimplifyStrict[0] : false;
        boolean simplifyStrict = (cgsFlagAndSimplifyStrict.length > 1) ? cgsFlagAndSimplifyStrict[1] : false;
        // Prepare the converter for interpreting units:
        converter.prepareForInterpretUnit(convertToCGS);
        ExprNode2 nodeExpression = ExpressionUtil.parseExpression(unitExpression, true, simplifyStrict);
        // Check the units; errors are ignored here:
        try {
            // A unit error does not stop the conversion.
            nodeExpression.checkUnits(0, converter, false);
        } catch (FlException ex) {
            // ignore;
        }
        // Only make sure the symbolic parser instance is made lazily before any usage
        if (symbolicCache == null) {
            symbolicCache = new ExpressionConverter();
        }
        if (convertToCGS) {
            // The key lists every conversion factor as "name$value$", then "$" and the tree's
            // debug form. Any change in a factor therefore gives a new entry.
            StringBuilder cgsCacheKey = new StringBuilder();
            Map<String, String> conversionFactors = converter.getConversionFactors();
            conversionFactors.forEach((String k, String v) -> cgsCacheKey.append(k).append('$').append(v).append('$'));
            cgsCacheKey.append('$').append(nodeExpression.toDebugString());
            String keyString = cgsCacheKey.toString();
            String result = stringCache.get(keyString);
            if (result == null) {
                String[] varNames = conversionFactors.keySet().toArray(new String[conversionFactors.size()]);
                String[] varValues = conversionFactors.values().toArray(new String[conversionFactors.size()]);
                result = symbolicCache.format(nodeExpression, varNames, varValues);
                // Keys of 250,000 characters or more are not cached.
                if (keyString.length() < MAX_CACHE_SIZE / 4) {
                    // Very large keys are not cached.
                    putCache(keyString, result);
                }
            }
            return result;
        } else {
            // Unit to be symbolically parsed by ExpressionConverter:
            try {
                // If formatting with substitution fails with a number error, the tree is formatted
                // again without it.
                return symbolicCache.format(nodeExpression, null, null);
            } catch (FlNumberException fnex) {
                return symbolicCache.format(nodeExpression);
            }
        }
    }

    /**
     * Tries to cancel units of the same dimension in a unit expression such
     * as "MPa*Pa*mol*pm" and computes the resulting conversion factor.
     *
     * @param unitExpression
     * @param converter
     * @return the normalized unit expression as the first element and the
     * resulting scale factor as the second element of the returned pair.
     */
    public static Pair2<String, Double> getUnitFactor(String unitExpression, IUnitConverter converter) {
        final Pair2<String, Double> nonConvertable = Pair2.of(unitExpression, 1.0d);
        ExprNode2 nodeExpression = ExpressionUtil.parseExpression(unitExpression, false, false);
        Map<String, Integer> exponentMap = nodeExpression.getUnitExponents();
        Map<List<Integer>, List<StringIntPair>> abstractUnits = new HashMap<List<Integer>, List<StringIntPair>>();
        int[] dimensions;
        for (Map.Entry<String, Integer> entry : exponentMap.entrySet()) {
            try {
                // Any unit without a known dimension makes the whole expression non-convertable,
                // and it comes back with factor 1.
                dimensions = converter.getDimension("1[" + entry.getKey() + "]", -1);
            } catch (FlException ex) {
                dimensions = null;
            }
            if (dimensions == null) {
                return nonConvertable;
            }
            // Boxed into a List because int[] keys would hash by identity, not by content.
            List<Integer> boxedDims = Arrays.asList(ArrayUtil.boxIntegers(dimensions));
            List<StringIntPair> groupedUnits = abstractUnits.get(boxedDims);
            if (groupedUnits == null) {
                groupedUnits = new ArrayList<StringIntPair>();
                abstractUnits.put(boxedDims, groupedUnits);
            }
            groupedUnits.add(new StringIntPair(entry.getKey(), entry.getValue()));
        }
        double factor = 1.0d;
        String originalUnitExpression = "";
        for (List<StringIntPair> groupedUnit : abstractUnits.values()) {
            // maxPlus sums the positive exponents and maxMinus the magnitudes of the negative
            // ones. common is how much can cancel within one dimension.
            int maxPlus = groupedUnit.stream().mapToInt(t -> t.second).filter(i -> i > 0).sum();
            int maxMinus = -groupedUnit.stream().mapToInt(t -> t.second).filter(i -> i < 0).sum();
            int common = Math.min(maxPlus, maxMinus);
            if (common > 0) {
                int numRemaining = common;
                int denRemaining = common;
                StringBuilder numText = new StringBuilder();
                StringBuilder denText = new StringBuilder();
                for (StringIntPair item : groupedUnit) {
                    StringBuilder text;
                    int exp;
                    // A zero exponent is handled on the numerator side.
                    if (item.second >= 0) {
                        text = numText;
                        exp = Math.min(numRemaining, item.second);
                        numRemaining -= exp;
                    } else {
                        text = denText;
                        exp = Math.min(denRemaining, -item.second);
                        denRemaining -= exp;
                    }
                    if (text.length() > 0) {
                        text.append('*');
                    }
                    text.append(item.first).append('^').append(exp);
                }
                // For "MPa/Pa", both units share one dimension and common is 1, so this gives
                // "(MPa^1)/(Pa^1)". That quotient is expected to convert to the number 1e6.
                String unitExpr = "(" + numText + ")/(" + denText + ")";
                // Converting in CGS must give a plain number; any other text makes the parse fail
                // and the expression non-convertable.
                String factorString = convertUnit("1[" + unitExpr + "]", converter, true);
                try {
                    double localFactor = Double.parseDouble(factorString);
                    factor *= localFactor;
                    originalUnitExpression += "/(" + unitExpr + ")";
                } catch (NumberFormatException ex) {
                    return nonConvertable;
                }
            }
        }
        if (originalUnitExpression.length() == 0) {
            // No units cancel each other.
            return nonConvertable;
        }
        // The original is divided by every cancelled quotient, and normalizeUnits rebuilds the
        // unit expression from that.
        originalUnitExpression = unitExpression + originalUnitExpression;
        String result = normalizeUnits(originalUnitExpression);
        return Pair2.of(result, factor);
    }

    public static String expandFunction(String expression) {
        if (expression == null || expression.length() == 0) {
            return expression;
        }
        ExprNode2 rootNode = ExpressionUtil.parseExpression(expression, true, true);
        ExprNode2 firstNode = rootNode.getChildNode(0);
        if (firstNode.isUnit()) {
            ExprNode2 functionOrPar = firstNode.getChildNode(0);
            if (functionOrPar.isVector()) {
                ExprNode2 factor = firstNode.getChildNode(1);
                // The inner node takes the place of firstNode as child 0 of the root.
                functionOrPar.attachTo(rootNode, 0);
                // Apply the factor to each child separately.
                for (int i = 0; i < functionOrPar.childCount(); i++) {
                    ExprNode2 child = functionOrPar.getChildNode(i);
                    UnitMultiplyNode multNode = new UnitMultiplyNode(ExprNode2.UNIT);
                    child.attachTo(multNode, 0);
                    ((ExprNode2) factor.clone()).attachTo(multNode, 1);
                    multNode.attachTo(functionOrPar, i);
                }
                // Only make sure the symbolic parser instance is made lazily before any usage
                if (symbolicCache == null) {
                    symbolicCache = new ExpressionConverter();
                }
                return symbolicCache.format(rootNode, null, null);
            }
        }
        return expression;
    }

    public static String evaluateExpr(String expression, boolean addLengthUnit, int ignoreUnits, double uscl, int thisReferenceGeom, IUnitConverter converter, int dimension) {
        ExprNode2 rootNode = ExpressionUtil.parseExpression(expression, true, addLengthUnit);
        rootNode.evalSymbolic(ignoreUnits, uscl, thisReferenceGeom, new FlStringList(), converter, dimension);
        // Only make sure the symbolic parser instance is made lazily before any usage
        if (symbolicCache == null) {
            symbolicCache = new ExpressionConverter();
        }
        return symbolicCache.format(rootNode, null, null);
    }

    public static String convertToInputUnit(String expression, IUnitConverter converter, boolean keepUnitParts) {
        // Only convert if needed, to not modify the expression at all if there is no input units.
        if (converter.getInputUnit().isPresent()) {
            ExprNode2 rootNode = ExpressionUtil.parseExpression(expression, true, true);
            rootNode.scaleToInputUnit(converter, keepUnitParts);
            // Only make sure the symbolic parser instance is made lazily before any usage
            if (symbolicCache == null) {
                symbolicCache = new ExpressionConverter();
            }
            return symbolicCache.format(rootNode, null, null);
        }
        return expression;
    }

    public static String convertUnitString(String expression, IUnitConverter converter) {
        // Only convert if needed, to not modify the expression at all if there is no input units.
        if (converter.getInputUnit().isPresent()) {
            ExprNode2 rootNode = ExpressionUtil.parseExpression(expression, true, true);
            // Scale to the input unit:
            rootNode.scaleChildrenToInput(converter);
            // Only make sure the symbolic parser instance is made lazily before any usage
            if (symbolicCache == null) {
                symbolicCache = new ExpressionConverter();
            }
            // Returns the tree's plain string form, not the symbolic formatting.
            return rootNode.toString();
        }
        return expression;
    }

    /**
     * Simplifies the expression, substituting the given variable values.
     *
     * @param origExpr
     *            to simplify or substitue into
     * @param varNames
     * @param varValues
     * @return the simplifed and possibly substituted expression
     */
    public static String simplifyWithSubst(String origExpr, String[] varNames, String[] varValues) {
        return simplifyWithSubst(origExpr, varNames, varValues, false);
    }

    public static String simplifyWithSubst(String origExpr, String[] varNames, String[] varValues, boolean convertToCGS) {
        // Without substitution variables this takes the cached simplifyExpr path.
        if (origExpr == null || origExpr.length() == 0 || origExpr.equals("0") || (varNames == null) || (varNames.length == 0)) {
            return simplifyExpr(origExpr, false, convertToCGS);
        }
        // Only make sure the symbolic parser instance is made lazily before any usage
        if (symbolicCache == null) {
            symbolicCache = new ExpressionConverter();
        }
        // Convert to CGS before any substitution takes place:
        String expr = (convertToCGS) ? simplifyExpr(origExpr, false, true) : origExpr;
        return symbolicCache.format(expr, varNames, varValues, convertToCGS);
    }

    /**
     * Formats the expression with the symbolic engine; an empty expression
     * gives "0".
     *
     * @param origExpr
     * @param texShape
     * @return the formatted expression.
     */
    public static String substitute(String origExpr, String texShape) {
        // Unlike the other methods, a null, empty or "0" expression gives "0" here.
        if (origExpr == null || origExpr.length() == 0 || origExpr.equals("0")) {
            return "0";
        }
        // Only make sure the symbolic parser instance is made lazily before any usage
        if (symbolicCache == null) {
            symbolicCache = new ExpressionConverter();
        }
        return symbolicCache.format(origExpr, texShape);
    }

    public static String collectTerms(String origExpr) {
        if (origExpr == null || origExpr.length() == 0 || origExpr.equals("0")) {
            return origExpr;
        }
        // Only make sure the symbolic parser instance is made lazily before any usage
        if (symbolicCache == null) {
            symbolicCache = new ExpressionConverter();
        }
        return symbolicCache.formatDerivative(origExpr);
    }

    public static ExpressionConverter getSymbolicEngine() {
        if (symbolicCache == null) {
            symbolicCache = new ExpressionConverter();
        }
        return symbolicCache;
    }

    /**
     *
     * Appends a 2D array as a cell array, row by row.
     *
     * @param array2D
     * @param addQuotes
     */
    public static void appendCellArray(StringBuilder builder, String[][] array2D, boolean addQuotes) {
        builder.append("{");
        final int initLen = builder.length();
        for (int row = 0; row < array2D.length; row++) {
            // Every row appends at least "{}", so every row after the first is preceded by a
            // comma. {{"a","b"},{}} with quotes gives "{{'a','b'},{}}".
            if (builder.length() > initLen) {
                builder.append(",");
            }
            appendArray(builder, array2D[row], addQuotes);
        }
        builder.append("}");
    }

    /**
     *
     * @param array
     * @param addQuotes
     */
    public static void appendArray(StringBuilder builder, String[] array, boolean addQuotes) {
        builder.append("{");
        int initLen = builder.length();
        for (int col = 0; col < array.length; col++) {
            if (builder.length() > initLen) {
                builder.append(",");
            }
            if (addQuotes) {
                // Single quotes inside a cell are doubled, so it's becomes 'it''s'.
                builder.append("'").append(array[col].replace("'", "''")).append("'");
            } else {
                builder.append(array[col]);
            }
        }
        builder.append("}");
    }

}
