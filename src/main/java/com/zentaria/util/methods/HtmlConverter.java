package com.zentaria.util.methods;

import com.zentaria.util.classes.MathSymbols;

import java.util.HashMap;
import java.util.Locale;

/**
 * <p>
 * A utility class that converts some chunks of HTML code into HTML code more
 * suitable for use in Swing components. It escapes angle brackets outside a
 * set of simple tags and replaces backslash-prefixed symbol names with their
 * symbols.
 * </p>
 * 
 */
public class HtmlConverter {
    private static final String SIMPLE_TAGS[] = new String[] { "br", "b",
            "center", "html", "i", "li", "ol", "pre", "p", "strike", "sub",
            "sup", "tt", "ul", "u" };

    /**
     * Results are cached per text and format flag without any limit. The "_1"/"_0" key suffix
     * keeps the two modes apart.
     */
    private static final HashMap<String, String> convertCache = new HashMap<String, String>(100);

    /* Replace desired text in preferred html tag */
    public static String toHtml(String text, boolean useHtmlFormat) {
        final String cacheKey = text + (useHtmlFormat ? "_1" : "_0");
        if (convertCache.containsKey(cacheKey)) {
            text = convertCache.get(cacheKey);
            return text;
        }
        if (needsConversion(text)) {
            // Allowed tags, in lower or upper case, are first swapped for _BEGIN_/_END_ markers so
            // the escaping below leaves them alone. Every other bracket becomes &lt; or &gt;, and
            // upper-case tags come back lower-case.
            if ((text.indexOf('>') >= 0) || (text.indexOf('<') >= 0)) {
                for (int i = 0; i < SIMPLE_TAGS.length; i++)
                    for (int j = 0; j < 2; j++) {
                        String search = (j == 0) ? SIMPLE_TAGS[i]
                                : SIMPLE_TAGS[i]
                                        .toUpperCase(Locale.ENGLISH);
                        text = text.replace("<" + search + ">",
                                "_BEGIN_" + SIMPLE_TAGS[i] + "_");
                        text = text.replace("</" + search + ">", "_END_"
                                + SIMPLE_TAGS[i] + "_");
                    }

                text = text.replace("<", "&lt;").replace(">", "&gt;");

                // The closing '_' of each marker keeps _BEGIN_b_ apart from _BEGIN_br_ and from
                // a bold text that starts with "r".
                for (int i = 0; i < SIMPLE_TAGS.length; i++) {
                    String tag = SIMPLE_TAGS[i];
                    text = text.replace("_BEGIN_" + tag + "_", "<" + tag + ">");
                    text = text.replace("_END_" + tag + "_", "</" + tag + ">");
                }
            }

            // A doubled backslash is parked as _\\_ so the name after it is not taken as a symbol,
            // and it comes back as one literal backslash. The symbol loop stops once no backslash
            // remains.
            if (text.indexOf('\\') >= 0) {
                // Handle the special case of double backslash
                String tempo = text.replace("\\\\", "_\\\\_");

                String as[][] = MathSymbols.getSymbolNames();
                int i = 0;
                while (i < as.length && tempo.indexOf('\\') >= 0) {
                    tempo = tempo.replace("\\" + as[i][0], as[i][1]);
                    i++;
                }
                // Translate back the "\\"
                text = tempo.replace("_\\\\_", "\\");
            }

            // Wrap text in html tag
            if (useHtmlFormat) {
                if (!text.startsWith("<html>"))
                    text = "<html>" + text;
                if (!text.endsWith("</html>"))
                    text = text + "</html>";
            }
            convertCache.put(cacheKey, text);
        } else {
            convertCache.put(cacheKey, text);
        }

        return text;
    }

    /** Replacement conventions */
    private static final String LATEX_TAGS[][] = new String[][] {
            { "b", "textbf" }, // basic
            { "i", "textit" }, { "sub", "textsubscript" },
            { "sup", "textsuperscript" }, { "u", "underline" },
            { "tt", "texttt" } };

    /**
     * Each listed tag, in either case, becomes its LaTeX command followed by a form feed ('\f'),
     * and its closing tag becomes character 11. Other tags stay as they are, and only a lower-case
     * <br> becomes \newline.
     */
    public static String toLatex(String text) {
        if (needsConversion(text)) {
            if ((text.indexOf('>') >= 0) || (text.indexOf('<') >= 0)) {
                for (int i = 0; i < LATEX_TAGS.length; i++)
                    for (int j = 0; j < 2; j++) {
                        String search = (j == 0) ? LATEX_TAGS[i][0]
                                : LATEX_TAGS[i][0]
                                        .toUpperCase(Locale.ENGLISH);
                        text = text.replace("<" + search + ">", "\\"
                                + LATEX_TAGS[i][1] + Character.toString('\f'));
                        text = text.replace("</" + search + ">",
                                Character.toString((char) 11));
                    }
                text = text.replace("<br>", "\\newline ");
            }
        }
        return text;
    }

    /**
     * Determines whether a text needs conversion.
     * 
     * @param text
     *            text
     * @return true if text contains characters '\', '<', or '>'
     */
    public static boolean needsConversion(String text) {
        if (text == null || text.length() == 0)
            return false;
        if ((text.indexOf('\\') >= 0) || (text.indexOf('<') >= 0)
                || (text.indexOf('>') >= 0))
            return true;
        return false;
    }
}
