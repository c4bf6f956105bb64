/*
 * Title-cases English UI strings through the single INSTANCE, and lowercases them again through
 * decapitalizeWords. doCapitalize first hides the hyphens of a fixed list of hyphenated terms
 * behind a character absent from the input. It then tokenizes on spaces, slashes, parentheses,
 * quotes and similar punctuation, keeping the delimiters, and decides per token whether to
 * capitalize it, give it a preserved spelling or leave it alone, before restoring the hyphens.
 * Short function words stay lowercase except as first or last token, and unit-like tokens are left
 * as they are, optionally confirmed through an IUnitConverter.
 */
package com.zentaria.util.methods;

import com.zentaria.util.interfaces.IUnitConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * INSTANCE holds no state of its own; every table it reads is a static unmodifiable collection
 * built once during class initialization.
 */
public enum FlLocaleEnglishCapitalization implements FlLocaleCapitalization {

    INSTANCE;

    /**
     * The delimiters are also returned as tokens, so the output keeps each one in place; the
     * hyphen is absent, so a hyphenated word stays one token and capitalizeToken handles its
     * parts.
     */
    private final static String WORD_DELIMITERS = " /()\"·,;–";
    
    /**
     * Must stay declared above PRESERVED_WORDS_BY_LOWER, because static fields initialize in
     * textual order and the map is built from this set.
     */
    private final static Set<String> PRESERVED_WORDS = createPreservedWords();
    
    /**
     * Keys are lowercase forms and values the fixed spellings, so lookups ignore case, e.g. "DB"
     * and "db" both resolve to "dB".
     */
    private final static Map<String,String> PRESERVED_WORDS_BY_LOWER =
        createPreservedWordMap();

    /**
     * Kept lowercase unless first or last token; membership is case-sensitive, so "Of" is not
     * matched.
     */
    private final static Set<String> LOWERCASE_WORDS = createLowercaseWords();

    /**
     * Hyphens in these terms are hidden before tokenizing so the whole term only gets a capital
     * first letter; must precede HYPHENATED_TERM_PATTERN in declaration order.
     */
    private final static Set<String> HYPHENATED_TERMS = createHyphenatedTerms();

    private final static Pattern HYPHENATED_TERM_PATTERN = 
        createHyphenatedTermPattern();


    private static Set<String> createLowercaseWords() {
        Set<String> lowercaseWords = new HashSet<>();
        lowercaseWords.add("an");
        lowercaseWords.add("as");
        lowercaseWords.add("at");
        lowercaseWords.add("by");
        lowercaseWords.add("down");
        lowercaseWords.add("due");
        lowercaseWords.add("for");
        lowercaseWords.add("from");
        lowercaseWords.add("in");
        lowercaseWords.add("into");
        lowercaseWords.add("near");
        lowercaseWords.add("of");
        lowercaseWords.add("off");
        lowercaseWords.add("on");
        lowercaseWords.add("onto");
        lowercaseWords.add("out");
        lowercaseWords.add("over");
        lowercaseWords.add("the");
        lowercaseWords.add("to");
        lowercaseWords.add("up");
        lowercaseWords.add("via");
        lowercaseWords.add("with");
        lowercaseWords.add("and");
        lowercaseWords.add("but");
        lowercaseWords.add("or");
        lowercaseWords.add("so");
        lowercaseWords.add("vs");
        lowercaseWords.add("vs.");
        return Collections.unmodifiableSet(lowercaseWords);
    }
    
    private static Set<String> createPreservedWords() {
        Set<String> preservedWords = new HashSet<>();
        preservedWords.add("ACMESIM");
        preservedWords.add("bndenv");
        preservedWords.add("dB");
        preservedWords.add("cc");
        preservedWords.add("env");
        preservedWords.add("macOS");
        preservedWords.add("yPlus");
        preservedWords.add("v2");
        preservedWords.add("glTF");
        preservedWords.add("von");
        preservedWords.add("k-epsilon");
        preservedWords.add("k-omega");
        return Collections.unmodifiableSet(preservedWords);
    }

    private static Map<String,String> createPreservedWordMap() {
        Map<String,String> wordsByLower = new HashMap<>();
        for (String word : PRESERVED_WORDS) {
            wordsByLower.put(
                word.toLowerCase(Locale.ENGLISH), word);
        }
        return Collections.unmodifiableMap(wordsByLower);
    }

    private static Set<String> createHyphenatedTerms() {
        Set<String> hyphenatedTerms = new HashSet<>();
        hyphenatedTerms.add("add-in");
        hyphenatedTerms.add("add-on");
        hyphenatedTerms.add("built-in");
        hyphenatedTerms.add("cut-off");
        hyphenatedTerms.add("drop-off");
        hyphenatedTerms.add("plug-in");
        hyphenatedTerms.add("k-epsilon");
        hyphenatedTerms.add("k-omega");
        return Collections.unmodifiableSet(hyphenatedTerms);
    }

    /**
     * Each alternative has only a leading word boundary, so "plug-ins" still matches "plug-in";
     * the alternative order follows HashSet iteration.
     */
    private static Pattern createHyphenatedTermPattern() {
        // build regex pattern for matching hyphenated terms
        StringBuilder patternStr = new StringBuilder();
        Iterator<String> it = HYPHENATED_TERMS.iterator();
        while (it.hasNext()) {
            patternStr.append("\\b").append(it.next());
            if (it.hasNext()) {
                patternStr.append('|');
            }
        }
        return Pattern.compile(patternStr.toString(), Pattern.CASE_INSENSITIVE);
    }

    /**
     * Null input returns null. With a null converter, "speed of sound" yields tokens speed, space,
     * of, space, sound; speed and sound are neither preserved, function words nor unit-like and
     * become Speed and Sound, while of is neither first nor last and stays lowercase, giving
     * "Speed of Sound".
     */
    @Override
    public String doCapitalize(String source, IUnitConverter unitConverter) {
        if (source == null)
            return source;
      
        // define a delimiter not used in the string for temporarily
        // replacing all hyphens in hyphenated words & terms
        final char hyphenReplacement = findUnusedDelimiter(source, WORD_DELIMITERS);
        // After this, "built-in" is one hyphen-free run, so only its first letter is raised and
        // the final replace yields "Built-in".
        String normalizedStr = replaceHyphensInTerms(source, hyphenReplacement);
        
        StringBuilder result = new StringBuilder();
        StringTokenizer tok = 
            new StringTokenizer(normalizedStr, WORD_DELIMITERS, true);
        String prevToken = null;

        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            // True only for the very first token, because prevToken is set unconditionally after
            // it.
            boolean isFirst = prevToken == null;
            // Hidden hyphens are restored for the check so a term such as "k-epsilon" is
            // recognized as preserved.
            if (token.length() > 1
                    && !isPreservedWord(token.replace(hyphenReplacement, '-'))) {
                // Function words skip the unit test. They are capitalized only as first or very
                // last token: "log in" gives "Log In", but "in" followed by a closing parenthesis
                // is not last.
                boolean lowercaseWord = LOWERCASE_WORDS.contains(token);
                if ((lowercaseWord
                            || !isUnitAbbreviation(token, prevToken, unitConverter))
                        && (isFirst
                            || (!tok.hasMoreTokens() && lowercaseWord)
                            || !lowercaseWord))
                    token = capitalizeToken(token, isFirst);
            }
            else {
                // A single lowercase letter opening the source and followed by a space is
                // uppercased, e.g. "a test" starts with "A"; other short or preserved tokens get
                // their preserved spelling or stay unchanged.
                if (isFirst && source.matches("^[a-z] .*")) {
                    token = token.toUpperCase(Locale.ENGLISH);
                }
                else {
                    token = toPreservedCase(token.replace(hyphenReplacement, '-'));
                }
            }
          
            result.append(token);
            // Whitespace tokens don't replace prevToken, so the unit test sees the last non-blank
            // token, e.g. the "5" in "5 mm"; punctuation such as "/" does replace it.
            if (prevToken == null || token.trim().length() > 0) {
                prevToken = token;
            }
        }
        
        return result.toString().replace(hyphenReplacement, '-');
    }

    /**
     * Parts are rebuilt one by one: each takes its preserved spelling, preserved parts and inner
     * function words stay as they are, the rest get a capital first letter, and a hyphen follows
     * every part but the last; "state-of-the-art" gives "State-of-the-Art".
     */
    private static String capitalizeToken(String token, boolean isFirst) {
        if (token.isEmpty())
            return token;
        
        if (token.indexOf('-') == -1) {
            return capitalizeFirstLetter(token, isFirst);
        }
        else {
            String[] parts = FlStringUtil.strSplit(token, '-', true);
            StringBuilder capitalizedToken = new StringBuilder();
            for (int i = 0; i < parts.length; ++i) {
                boolean isFirstpart = (i == 0);
                boolean isLastpart = (i+1 == parts.length);
                String part = parts[i];
                if (!part.isEmpty()) {
                    part = toPreservedCase(part);
                    if (isPreservedWord(part) 
                            || (!isFirstpart 
                                && !isLastpart 
                                && LOWERCASE_WORDS.contains(part))) {
                        capitalizedToken.append(part);
                    }
                    else {
                        capitalizedToken.append(
                            capitalizeFirstLetter(part, false));
                    }
                }
                if (i + 1 < parts.length)
                    capitalizedToken.append('-');
            }    
            return capitalizedToken.toString();
        }        
    }

    /**
     * A single character is uppercased only when isFirst, so one-letter parts of hyphenated tokens
     * keep their case.
     */
    private static String capitalizeFirstLetter(String token, boolean isFirst) {
        if (token.length() > 1) {
            return token.substring(0, 1).toUpperCase(Locale.ENGLISH)
                + token.substring(1);
        }
         
        return isFirst 
            ? token.toUpperCase(Locale.ENGLISH)
            : token;        
    }

    /**
     * Each match, in whatever case it appears, has its hyphens replaced; appendReplacement and
     * appendTail copy the text between matches unchanged.
     */
    private static String replaceHyphensInTerms(String inputStr, char replacement) {
        if (inputStr.indexOf('-') == -1)
            return inputStr;

        Matcher matcher = HYPHENATED_TERM_PATTERN.matcher(inputStr);
        StringBuffer buf = new StringBuffer();
        while (matcher.find()) {
            String matchStr = matcher.group();
            String replacedStr = matchStr.replace('-', replacement);
            matcher.appendReplacement(buf, replacedStr);
        }
        matcher.appendTail(buf);

        return buf.toString();
    }

    /**
     * True means leave the token unchanged. Blank tokens and tokens matching the first pattern,
     * such as "Pa" or "10mm", count as units without consulting the converter.
     */
    private static boolean isUnitAbbreviation(String token, String prevToken, 
            IUnitConverter unitConverter) {
        token = token.trim();
        if (token.isEmpty() || token.matches("[^a-z]+[^-]*"))
            return true;

        // Only purely alphabetic tokens reach the converter.
        if (unitConverter == null || !token.matches("[A-Za-z]+"))
            return false;

        try {            
            int[] dimensionality = unitConverter.getBaseDimPowers(token);
            // A token whose base-dimension powers are all zero counts as not a unit.
            if (Arrays.equals(dimensionality, new int[dimensionality.length]))
                return false;

            // the token could represent either a unit or a prefix 
            // if the previous token is a number
            if (prevToken != null
                        && prevToken.matches("\\d*[\\.]?\\d+"))
                return true;

            // a single letter is not taken as a unit here
            if (token.length() <= 1)
                return false;

            // otherwise it is a unit if it has the same dimension
            // as the token without the first letter
            // e.g. mmHg, mN
            return Arrays.equals(dimensionality, 
                                 unitConverter.getBaseDimPowers(token.substring(1)));
        }
        catch (Throwable ex) {
            // Any Throwable from the converter, including during the prefix comparison, makes the
            // token count as an ordinary word.
            return false;
        }
    }

    /**
     * Steps one code point at a time from a fixed start until the character occurs in neither the
     * input nor the delimiters, so the placeholder neither collides with real text nor splits
     * tokens.
     */
    private static char findUnusedDelimiter(String inputStr, String usedDelimiters) {
        char delimiter = '␢';
        while (inputStr.indexOf(delimiter) > -1
                || usedDelimiters.indexOf(delimiter) > -1)
        {
            ++delimiter;
        }
        return delimiter;
    }

    /**
     * "MACOS" gives "macOS"; a token that is not preserved comes back unchanged.
     */
    private static String toPreservedCase(String token) {
        String preservedWord = 
            PRESERVED_WORDS_BY_LOWER.get(token.toLowerCase(Locale.ENGLISH));
        return preservedWord != null ? preservedWord : token;
    }

    private static boolean isPreservedWord(String token) {
        return PRESERVED_WORDS_BY_LOWER.containsKey(
            token.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Lowercases each token unless it is preserved or already all uppercase, so acronyms survive:
     * "Speed Of CFD" gives "speed of CFD". Unlike doCapitalize it hides no hyphens.
     */
    public static String decapitalizeWords(String toDecapitalize) {
        StringBuilder result = new StringBuilder();
        StringTokenizer tok =
            new StringTokenizer(toDecapitalize, WORD_DELIMITERS, true);
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            token = toPreservedCase(token);
            if (!isPreservedWord(token)
                    && !token.equals(token.toUpperCase(Locale.ENGLISH))) {
                token = token.toLowerCase(Locale.ENGLISH);
            }
            result.append(token);
        }

        return result.toString();
    }

}
