package com.zentaria.systemutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of strings in one preference value: items are separated by commas, and a comma or
 * backslash inside an item is preceded by a backslash. For example {"a", "b,c"} is "a,b\,c".
 */
public class StringListCodec {

    public static String join(String[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(items[i].replace("\\", "\\\\").replace(",", "\\,"));
        }
        return sb.toString();
    }

    /**
     * The inverse of join. An empty value gives no items.
     */
    public static String[] split(String value) {
        List<String> items = new ArrayList<>();
        if (value.isEmpty())
            return new String[0];
        StringBuilder item = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                item.append(value.charAt(++i));
            } else if (c == ',') {
                items.add(item.toString());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        items.add(item.toString());
        return items.toArray(new String[0]);
    }
}
