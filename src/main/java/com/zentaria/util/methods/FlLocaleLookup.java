/*
 * Resolves message keys to localized text from ordered lists of ResourceBundles. lookup2 strips a
 * key's @ annotations and # parameters and looks up the bare key in the primary or secondary
 * bundles. Failing that, it tries sub-key matching, keeps numeric keys as they are, and finally
 * asks a caller-supplied ParameterizedLookup. It then substitutes parameters, appends recursively
 * looked-up annotations, and capitalizes through the injected FlLocaleCapitalization when asked.
 * Values carrying a translate prefix, or looking like addin keys, are handed to a KeyLookup when
 * one is given.
 */
package com.zentaria.util.methods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FlLocaleLookup {

    /**
     * BEFOREPARAMETERS capitalizes the bare template, so substituted parameters keep their case;
     * AFTERPARAMETERS capitalizes the whole text including appended annotations. A null choice
     * behaves like NEVER.
     */
    public enum Capitalize { 
        NEVER, BEFOREPARAMETERS, AFTERPARAMETERS 
    }

    /**
     * Provides translations for keys.
     */
    @FunctionalInterface
    public interface KeyLookup {

        /**
         * Receives the key stripped of annotations and parameters, not the looked-up value.
         */
        String lookup(String key);
    }

    /**
     * Responsible for providing translations for keys containing parameters.
     */
    @FunctionalInterface
    public interface ParameterizedLookup {

        /**
         * Last resort of lookup2, given the bare key and the number of # parameters; it must be
         * non-null then and return non-null, because the result is dereferenced right away.
         */
        String lookup(String message, int nbrReplacements);
    }

    /**
     * Tells if a key leads to an addin or not.
     */
    private static final Pattern ADDIN_KEY_PATTERN =
            Pattern.compile("^addin[\\w]+/[\\w+]");

    private static final String MARKER = "/*/";

    /**
     * The ordered resource bundles that should be checked for a resource.
     */
    private final List<ResourceBundle> secondaryBundles;
    /**
     * Used when useSecondary is false, with the same first-match-wins order.
     */
    private final List<ResourceBundle> primaryBundles;
    private final FlLocaleCapitalization capitalization;

    /**
     * A parameter runs from a # up to the next #.
     */
    private static final Pattern PARAMETER_PATTERN =
            Pattern.compile("[#][^#]*");
    /**
     * An annotation runs from an @ up to the next @, so it can contain # parameters of its own.
     */
    private static final Pattern ANNOTATION_PATTERN =
            Pattern.compile("[@][^@]*");

    /**
     * Prefix that signals that the key should be translated
     * instead of the value.
     */
    public static final String TRANSLATE_PREFIX = "$TRANSLATE$";
    
    /**
     * Prefix that signals that the key should be translated
     * through the key lookup.
     */
    public static final String ENGLISH_PREFIX = "$ENGLISH$";
    
    /**
     * Both lists are copied, so later changes by the caller don't affect lookups; a null list or
     * capitalization throws NullPointerException.
     */
    public FlLocaleLookup(List<ResourceBundle> primaryBundles,
            List<ResourceBundle> secondaryBundles,
            FlLocaleCapitalization capitalization) {
        this.primaryBundles = Collections.unmodifiableList(
                new ArrayList<>(primaryBundles));
        this.secondaryBundles = Collections.unmodifiableList(
                new ArrayList<>(secondaryBundles));
        this.capitalization = Objects.requireNonNull(capitalization);
    }

    /**
     * Example: "k#p@a#b" with removeAnnotation true yields annotation "a#b", parameter "p" and
     * bare key "k". If k maps to "Value #", the result is "Value p" followed by the lookup of
     * "a#b", where "b" fills that value's #.
     */
    public String lookup2(
            String key, boolean useSecondary, boolean removeAnnotation,
            Capitalize capitalizeSelectivity,
            ParameterizedLookup parameterizedLookup,
            KeyLookup keyLookup) {
        if (key == null) {
            return null;
        }

        // Blank keys come back unchanged, whitespace included.
        if (key.trim().length() == 0) {
            return key;
        }

        // A leading # returns the rest literally, e.g. "#42" gives "42".
        if (key.length() > 0 && key.charAt(0) == '#') {
            return key.substring(1);
        }

        String value = null;
        List<String> parameters = new ArrayList<>();
        List<String> annotations = new ArrayList<>();

        // extract @ annotations first
        if (removeAnnotation) {
            // Cutting the key at the first @ before parameter extraction keeps any # inside an
            // annotation with that annotation.
            key = extractMarked(key, annotations, ANNOTATION_PATTERN);
        }

        // extract # parameters next
        String exactKey = extractMarked(key, parameters, PARAMETER_PATTERN);

        // lookup key in bundles
        List<ResourceBundle> bundles = useSecondary 
                ? secondaryBundles : primaryBundles;

        // The first bundle that resolves the key, exactly or through sub-keys, wins.
        for (ResourceBundle bundle : bundles) {
            value = lookupInBundle(exactKey, bundle, true);
            if (value != null) {
                break;
            }
        }
        
        // a key without an identifier part or with a numeric one is kept as is
        if (value == null) {
            // "..." has an empty core and "(12)" the numeric core "12", so both are returned
            // unchanged.
            String[] splitKeys = splitAroundIdentifier(exactKey);
            if (splitKeys[1].length() == 0) {
                value = exactKey;
            }
            else {
                try {
                    Double.parseDouble(splitKeys[1]);
                    value = exactKey;
                }
                catch (NumberFormatException e) {
                    
                }
            }
        }

        if (value == null) {
            // If we could not find the key, check if
            // the key is a number
            try {
                Double.parseDouble(exactKey);
                // it's a number
                value = exactKey;
            }
            catch (NumberFormatException e) {

            }
        }

        if (value == null) {
            // Reached only when every rule above fails.
            value = parameterizedLookup.lookup(exactKey, parameters.size());
        }

        // remove the trailing /*/ part
        if (value.lastIndexOf(MARKER) >= 0) {
            value = value.substring(0, value.lastIndexOf(MARKER)).trim();
        }

        // capitalize if needed
        if (Capitalize.BEFOREPARAMETERS.equals(capitalizeSelectivity)) {
            // No unit converter is passed, so unit-like tokens are judged only by their spelling.
            value = capitalization.doCapitalize(value, null);
        }

        // substitute parameters and perform recursive lookups if needed
        value = substituteParameters(value, parameters);
        // Annotations, not parameters, go here: each is resolved recursively and appended to the
        // value.
        String captializedValue = translateParameters(value, annotations, 
                useSecondary, parameterizedLookup, keyLookup);

        // capitalize if needed
        if (Capitalize.AFTERPARAMETERS.equals(capitalizeSelectivity)) {
            captializedValue = capitalization.doCapitalize(
                captializedValue, null);
        }

        // With either prefix, a KeyLookup replaces the whole value by translating the bare key;
        // without one, only the prefix is stripped, e.g. "$ENGLISH$Mesh" becomes "Mesh".
        boolean noKeyLookup = keyLookup == null;
        // translate data according to the defined rules
        // see FlLocaleLookup.isAddinKey for specification
        if (captializedValue.startsWith(TRANSLATE_PREFIX) || (captializedValue.startsWith(ENGLISH_PREFIX))) {
            // clear translation prefix or call keylookup if available
            captializedValue = noKeyLookup 
                ? captializedValue.substring(captializedValue.startsWith(TRANSLATE_PREFIX)
                    ? TRANSLATE_PREFIX.length() : ENGLISH_PREFIX.length())
                : keyLookup.lookup(exactKey);
        }
        else if (!noKeyLookup && isAddinKey(captializedValue)) {
            // call keylookup if available
            captializedValue = keyLookup.lookup(exactKey);
        }

        // Recursive annotation lookups pass false, so only the outer call trims.
        return removeAnnotation 
            ? captializedValue.trim() 
            : captializedValue;
    }

    /**
     * Tells if the value is an addin key that has an English resource.
     * Values ending with _mnemonic are never addin keys.
     */
    private static boolean isAddinKey(String value) {
        // The pattern needs "addin", word characters, a slash and one more word character or plus
        // sign at the start, e.g. "addinFoo/bar"; the resource check runs only when both cheaper
        // tests pass.
        return !value.endsWith("_mnemonic")
                && ADDIN_KEY_PATTERN.matcher(value).find()
                && FlLocale.hasEnglishResource(value);
    }

    /**
     * Collects the text after the marker for each match in order and cuts the key at the first
     * match: "a#x#y" adds "x" and "y" and returns "a". With no match the key comes back whole.
     */
    private static String extractMarked(String key, List<String> values,
            Pattern pattern) {
        Matcher m = pattern.matcher(key);
        boolean first = true;

        while (m.find()) {
            String value = m.group().substring(1);
            values.add(value);

            if (first) {
                int index = m.start();
                key = key.substring(0, index);
                first = false;
            }
        }

        return key;
    }

    /**
     * One parameter replaces every #; with several, #0, #1 and so on are replaced by position.
     * Unescaping comes after substitution, so escaped markers never act as placeholders.
     */
    private static String substituteParameters(String value,
            List<String> parameterList) {
        if (parameterList.size() > 0) {
            if (parameterList.size() == 1) {
                // a single parameter replaces the literal #
                value = value.replace("#", parameterList.get(0));
            }
            else {
                // Fall back on param indexes
                for (int i = 0; i < parameterList.size(); i++) {
                    value = value.replace("#" + i, parameterList.get(i));
                }
            }
        }

        // Unescape the escaped markers
        return unescapeMarkers(value);
    }

    /**
     * Each entry is resolved by a recursive lookup2 call that keeps annotations, never capitalizes
     * and reuses the same bundle choice and lookups; results are appended directly after value,
     * with no separator.
     */
    private String translateParameters(String value,
            List<String> parameterList, boolean useSecondary,
            ParameterizedLookup parameterizedLookup,
            KeyLookup keyLookup) {
        if (parameterList.size() > 0) {
            StringBuilder buff = new StringBuilder(value);
            for (String parameter : parameterList) {
                String parameterValue = lookup2(parameter, useSecondary,
                        false, Capitalize.NEVER, parameterizedLookup,
                        keyLookup);
                buff.append(parameterValue);
            }
            return buff.toString();
        }
        else {
            return value;
        }
    }

    /**
     * Tries the exact key, then the identifier core with its surrounding text reattached, then the
     * core with ever shorter parts of the trailing text. For "(Length):", "Length" gives "(" +
     * value + "):"; if only "(Length)" exists, its value gets ":" appended.
     */
    private static String lookupInBundle(String key, ResourceBundle bundle,
            boolean allowSubKeyLookup) {
        String value = null;

        if (bundle.containsKey(key)) {
            value = bundle.getString(key);
        }
        else {
            // Try sub keys: split around the java identifier
            String[] splitKeys = splitAroundIdentifier(key);
            // Skipped when the whole key is its own core, since the exact lookup already failed.
            if (splitKeys[1].length() > 0 && !splitKeys[1].equals(key)) {
                if (bundle.containsKey(splitKeys[1])) {
                    String subValue = bundle.getString(splitKeys[1]);
                    value = allowSubKeyLookup
                            ? splitKeys[0] + subValue + splitKeys[2]
                            : subValue;
                }
                else {
                    String after = splitKeys[2];
                    // Try the key with ever shorter parts of the trailing text
                    for (int i = 0; i < after.length(); i++) {
                        String singleKey = splitKeys[0] + splitKeys[1] +
                                after.substring(0, after.length() - i - 1);
                        if (bundle.containsKey(singleKey)) {
                            value = bundle.getString(singleKey);
                            if (allowSubKeyLookup) {
                                value += after.substring(after.length() - i - 1);
                            }
                            break;
                        }
                    }
                }
            }
        }

        return value;
    }

    /**
     * Returns leading non-identifier characters, the core and trailing non-identifier characters;
     * a trailing ']' ends the trim and stays in the core. "(a[1]):" gives "(", "a[1]", "):", and
     * "..." gives "...", "", "".
     */
    private static String[] splitAroundIdentifier(String key) {
        char[] chars = key.toCharArray();

        int from = 0;
        int to = chars.length - 1;

        if (to < 0) {
            return new String[] {
                "",
                "",
                ""
            };
        }

        // find first java identifier
        while (from <= to && !Character.isJavaIdentifierPart(chars[from])) {
            ++from;
        }

        // find last java identifier
        char lastChar = chars[to];
        while (to > from && !Character.isJavaIdentifierPart(lastChar) &&
                lastChar != ']') {
            --to;
            lastChar = chars[to];
        }

        ++to;

        return new String[] {
            key.substring(0, from),
            key.substring(from, to),
            key.substring(to)
        };
    }

    /**
     * Hides # and @ behind substitute characters so inserted data isn't taken for parameters or
     * annotations; unescapeMarkers, run during parameter substitution, reverses it.
     */
    public static String escapeMarkers(String data) {
        // Replace markers #,@
        data = data.replace('#', '\uff03');
        data = data.replace('@', '\uff20');
        return data;
    }

    public static String unescapeMarkers(String data) {
        // Unescape the markers #,@
        data = data.replace('\uff03', '#');
        data = data.replace('\uff20', '@');
        return data;
    }

    /**
     * Uses the same sub-key matching as lookup2, but extracts no annotations or parameters and
     * skips the numeric and parameterized fallbacks.
     */
    public boolean hasTranslation(String key,
            boolean useSecondary) {
        List<ResourceBundle> bundles = useSecondary 
            ? secondaryBundles : primaryBundles;
        for (ResourceBundle bundle : bundles) {
            if (lookupInBundle(key, bundle, true) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private read view of a list that is already unmodifiable.
     */
    Collection<ResourceBundle> getSecondaryBundles() {
        return Collections.unmodifiableCollection(secondaryBundles);
    }

}
