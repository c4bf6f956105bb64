/*
 * Holds Unicode characters for Greek letters, mathematical operators, arrows and a few interface
 * glyphs as public string constants, so callers can concatenate them into labels without typing
 * escapes. A private table pairs lowercase or uppercase names with most of the same characters,
 * and getSymbolNames hands out a copy of it. Names in that table are case-sensitive: "ALPHA" gives
 * the capital and "alpha" gives the small letter.
 */
package com.zentaria.util.classes;

/**
 * Every constant is a single character, and all but SIM lie outside ASCII.
 */
public class MathSymbols {

    /**
     * The capitals run from U+0391 to U+03A9, and UPPER_SIGMA jumps from U+03A1 to U+03A3 because
     * U+03A2 is unassigned in Unicode.
     */
    public static final String UPPER_ALPHA = "\u0391";
    public static final String UPPER_BETA = "\u0392";
    public static final String UPPER_GAMMA = "\u0393";
    public static final String UPPER_DELTA = "\u0394";
    public static final String UPPER_EPSILON = "\u0395";
    public static final String UPPER_ZETA = "\u0396";
    public static final String UPPER_ETA = "\u0397";
    public static final String UPPER_THETA = "\u0398";
    public static final String UPPER_IOTA = "\u0399";
    public static final String UPPER_KAPPA = "\u039A";
    public static final String UPPER_LAMBDA = "\u039B";
    public static final String UPPER_MU = "\u039C";
    public static final String UPPER_NU = "\u039D";
    public static final String UPPER_XI = "\u039E";
    public static final String UPPER_OMICRON = "\u039F";
    public static final String UPPER_PI = "\u03A0";
    public static final String UPPER_RHO = "\u03A1";
    public static final String UPPER_SIGMA = "\u03A3";
    public static final String UPPER_TAU = "\u03A4";
    public static final String UPPER_UPSILON = "\u03A5";
    public static final String UPPER_PHI = "\u03A6";
    public static final String UPPER_CHI = "\u03A7";
    public static final String UPPER_PSI = "\u03A8";
    public static final String UPPER_OMEGA = "\u03A9";
    /**
     * Capitals with the tonos accent are scattered rather than contiguous: U+0386, U+0388 to
     * U+038A, U+038C, U+038E and U+038F.
     */
    public static final String UPPER_ALPHA_TONOS = "\u0386";
    public static final String UPPER_EPSILON_TONOS = "\u0388";
    public static final String UPPER_ETA_TONOS = "\u0389";
    public static final String UPPER_IOTA_TONOS = "\u038A";
    public static final String UPPER_OMICRON_TONOS = "\u038C";
    public static final String UPPER_UPSILON_TONOS = "\u038E";
    public static final String UPPER_OMEGA_TONOS = "\u038F";
    /**
     * Capitals with dialytika, the diaeresis, are kept as precomposed characters rather than built
     * with combining marks.
     */
    public static final String UPPER_IOTA_DIALYTIKA = "\u03AA";
    public static final String UPPER_UPSILON_DIALYTIKA = "\u03AB";
    /**
     * The small letters run from U+03B1 to U+03C9; LOWER_SIGMA is the medial form U+03C3, and
     * final sigma U+03C2 has no constant.
     */
    public static final String LOWER_ALPHA = "\u03B1";
    public static final String LOWER_BETA = "\u03B2";
    public static final String LOWER_GAMMA = "\u03B3";
    public static final String LOWER_DELTA = "\u03B4";
    public static final String LOWER_EPSILON = "\u03B5";
    public static final String LOWER_ZETA = "\u03B6";
    public static final String LOWER_ETA = "\u03B7";
    public static final String LOWER_THETA = "\u03B8";
    public static final String LOWER_IOTA = "\u03B9";
    public static final String LOWER_KAPPA = "\u03BA";
    public static final String LOWER_LAMBDA = "\u03BB";
    public static final String LOWER_MU = "\u03BC";
    public static final String LOWER_NU = "\u03BD";
    public static final String LOWER_XI = "\u03BE";
    public static final String LOWER_OMICRON = "\u03BF";
    public static final String LOWER_PI = "\u03C0";
    public static final String LOWER_RHO = "\u03C1";
    public static final String LOWER_SIGMA = "\u03C3";
    public static final String LOWER_TAU = "\u03C4";
    public static final String LOWER_UPSILON = "\u03C5";
    public static final String LOWER_PHI = "\u03C6";
    public static final String LOWER_CHI = "\u03C7";
    public static final String LOWER_PSI = "\u03C8";
    public static final String LOWER_OMEGA = "\u03C9";

    /**
     * These are the alternate glyph forms of phi and epsilon, which the name table lists as varphi
     * and varepsilon.
     */
    public static final String LOWER_PHI_VARIANT = "\u03D5";
    public static final String LOWER_EPSILON_VARIANT = "\u03F5";
    /**
     * U+0278 is the Latin phonetic phi, a separate character from Greek phi even where fonts draw
     * them alike.
     */
    public static final String LATIN_SMALL_PHI_HOOK = "\u0278";
    /**
     * A combining mark attaches to the character before it, so it must be appended after the base
     * letter, never used alone.
     */
    public static final String COMBINING_TILDE = "\u0303";

    // Special
    public static final String APPROX = "\u2248";
    /**
     * SIM is the plain ASCII tilde rather than the mathematical tilde operator.
     */
    public static final String SIM = "~";
    public static final String PROP = "\u221D";
    public static final String NEQ = "\u2260";
    public static final String EQUIV = "\u2261";
    public static final String LEQUAL = "\u2264";
    public static final String GEQUAL = "\u2265";
    /**
     * LL and GG hold the angle quotation marks U+00AB and U+00BB.
     */
    public static final String LL = "\u00AB";
    public static final String GG = "\u00BB";
    public static final String DEG = "\u00B0";
    public static final String PLUSMIN = "\u00B1";
    public static final String INFINITY = "\u221E";
    public static final String CDOT = "\u00B7"; // Dot
    public static final String TIMES = "\u00D7"; // Multiplication sign
    public static final String BULLET = "\u2022";
    public static final String PARTIAL = "\u2202"; // Partial differentiation sign
    public static final String NABLA = "\u2207";
    public static final String PROD = "\u220F"; // Product sign
    public static final String SUM = "\u2211"; // Summation sign
    public static final String SQRT = "\u221A"; // Square Root sign
    public static final String INTEGRAL = "\u222B";
    public static final String OPLUS = "\u2295";
    public static final String OTIMES = "\u2297";
    // Arrows
    public static final String LARROW = "\u2190";
    public static final String RARROW = "\u2192";
    public static final String LRARROW = "\u2194";
    /**
     * LDARROW and RDARROW are the double-stroke arrows U+21D0 and U+21D2, unlike the single-stroke
     * arrows above.
     */
    public static final String LDARROW = "\u21d0";
    public static final String RDARROW = "\u21d2";

    /**
     * U+25BE and U+25B8 are the small black down- and right-pointing triangles; the two double
     * arrows that follow come from a later Unicode block.
     */
    public static final String BLACK_DOWN_TRIANGLE = "\u25be";
    public static final String BLACK_RIGHT_TRIANGLE = "\u25b8";
    public static final String DOUBLE_ARROW_LEFT_LOW = "\u2ba1";
    public static final String DOUBLE_ARROW_LEFT = "\u2ba0";

    /**
     * The check mark, the triangles, the double arrows, the accented capitals, the Latin phi and
     * the combining tilde have no entry in the name table.
     */
    public static final String CHECK_MARK = "\u2713";


      // Names Mapped To Symbols
    private static final String[][] SYMBOL_NAMES = {
        {"ALPHA", "\u0391"},
        {"BETA", "\u0392"},
        {"GAMMA", "\u0393"},
        {"DELTA", "\u0394"},
        {"EPSILON", "\u0395"},
        {"ZETA", "\u0396"},
        {"ETA", "\u0397"},
        {"THETA", "\u0398"},
        {"IOTA", "\u0399"},
        {"KAPPA", "\u039a"},
        {"LAMBDA", "\u039b"},
        {"MU", "\u039c"},
        {"NU", "\u039d"},
        {"XI", "\u039e"},
        {"OMICRON", "\u039f"},
        {"PI", "\u03a0"},
        {"RHO", "\u03a1"},
        {"SIGMA", "\u03a3"},
        {"TAU", "\u03a4"},
        {"UPSILON", "\u03a5"},
        {"PHI", "\u03a6"},
        {"CHI", "\u03a7"},
        {"PSI", "\u03a8"},
        {"OMEGA", "\u03a9"},
        {"alpha", "\u03b1"},
        {"beta", "\u03b2"},
        {"gamma", "\u03b3"},
        {"delta", "\u03b4"},
        {"epsilon", "\u03b5"},
        {"varepsilon", "\u03f5"},
        {"zeta", "\u03b6"},
        {"eta", "\u03b7"},
        {"theta", "\u03b8"},
        {"iota", "\u03b9"},
        {"kappa", "\u03ba"},
        {"lambda", "\u03bb"},
        {"mu", "\u03bc"},
        {"nu", "\u03bd"},
        {"xi", "\u03be"},
        {"omicron", "\u03bf"},
        {"pi", "\u03c0"},
        {"rho", "\u03c1"},
        {"sigma", "\u03c3"},
        {"tau", "\u03c4"},
        {"upsilon", "\u03c5"},
        {"phi", "\u03c6"},
        {"varphi", "\u03d5"},
        {"chi", "\u03c7"},
        {"psi", "\u03c8"},
        {"omega", "\u03c9"},
        {"approx", "\u2248"},
        {"sim", "~"},
        {"prop", "\u221D"},
        {"neq", "\u2260"},
        {"equiv", "\u2261"},
        {"lequal", "\u2264"},
        {"gequal", "\u2265"},
        {"ll", "\u00AB"},
        {"gg", "\u00BB"},
        {"deg", "\u00B0"},
        {"plusmin", "\u00B1"},
        {"infinity", "\u221E"},
        {"cdot", "\u00B7"}, // Dot
        {"times", "\u00D7"}, // Multiplication sign
        {"bullet", "\u2022"},
        {"partial", "\u2202"}, // Partial differentiation sign
        {"nabla", "\u2207"},
        {"prod", "\u220F"}, // Product sign
        {"sum", "\u2211"}, // Summation sign
        {"sqrt", "\u221A"}, // Square Root sign
        {"integral", "\u222B"},
        {"oplus", "\u2295"},
        {"otimes", "\u2297"},
        {"larrow", "\u2190"}, // Arrows
        {"rarrow", "\u2192"}, // Arrows
        {"lrarrow", "\u2194"}, // Arrows
        {"ldarrow", "\u21d0"}, // Arrows
        {"rdarrow", "\u21d2"} // Arrows
    };

    public static String[][] getSymbolNames() {
        // Array clone is shallow: the outer array is new, but each {name, symbol} pair is shared.
        // Replacing a row in the result is harmless, but writing into a pair changes it for every
        // later caller.
        return SYMBOL_NAMES.clone();
    }
}
