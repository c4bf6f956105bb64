package com.zentaria.util.classes;

import com.zentaria.util.methods.FlLocale;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** A simple list of string pairs along with supporting convenience methods.
 *
 * Can be created to store duplicate or unique keys.
 * Methods that append to the list mark the list as no longer deduplicated.
 * If autoDedupe is true, read operations deduplicate the list first.
 */
public class StringPairList {
    /**
     * keys and values are parallel lists. Index i in one always pairs with index i in the other,
     * so every mutation below changes both in the same order.
     */
    private final ArrayList<String> keys;
    private final ArrayList<String> values;

    /** Entry is a link to an element of the StringPairList
     *
     * Unlike a Map.Entry object, the value returned by getValue may be outdated if the StringPairList was
     * modified. Never persist the Entry object.
     */
    public class Entry implements Comparable {
        /**
         * The index is fixed at creation. After an insert or a dedupe pass it can point at a
         * different pair or past the end.
         */
        private final int index;

        public Entry(int index){
            this.index=index;
        }

        public String getKey() {
            return StringPairList.this.keys.get(index);
        }

        public String getValue() {
            return StringPairList.this.values.get(index);
        }

        /**
         * Writes through to the list. Changing a value leaves the key set alone, so the
         * deduplicated flag stays as it was.
         */
        public Entry setValue(String value) {
            StringPairList.this.values.set(index,value);
            return this;
        }

        public int compareKey(Entry otherEntry){
            return getKey().compareTo(otherEntry.getKey());
        }

        /**
         * Anything that is not an Entry throws ClassCastException. Ordering is String.compareTo on
         * keys, so it is case-sensitive and a null key throws.
         */
        public int compareTo(Object o) {
            return compareKey((Entry)o);
        }
    }

    /**
     * True only right after removeDuplicateKeys. Append and insert reset it; put does not, because
     * it never adds a second copy of a key.
     */
    private boolean deduplicated = false;
    private final boolean autoDedupe;

    /** Construct an empty StringPairList
     *
     * Automatic deduplication is disabled. The caller must ensure themselves that the list is deduplicated
     * before performing operations that require it.
     */
    public StringPairList() { this(false); }

    /** Construct an empty StringPairList.
     *
     * @param autoDedupe If true, always deduplicate keys before performing methods that require a deduplicated
     *                   list. Useful if the operation frequently alternates between actions that require a
     *                   deduplicated list and actions that do not.
     */
    public StringPairList(boolean autoDedupe) {
        keys = new ArrayList<>(5);
        values= new ArrayList<>(5);
        this.autoDedupe = autoDedupe;
    }

    /** Increase the internal capacity of the key and value containers.
     */
    public StringPairList reserve(int size) {
        keys.ensureCapacity(size);
        values.ensureCapacity(size);
        return this;
    }

    /** Sort the list by key (in place)
     */
    public StringPairList sortByKey() {
        // Pairs are copied out before being written back because each Entry reads the lists live;
        // writing in place during the stream would mix pairs. Sorting an ordered stream is stable,
        // so equal keys keep their relative order.
        String[][] sortedList = entries()
                .sorted()
                .map(e -> new String[] { e.getKey(), e.getValue() })
                .toArray(String[][]::new);
        for(int i = 0; i< sortedList.length; i++) {
            keys.set(i, sortedList[i][0]);
            values.set(i, sortedList[i][1]);
        }
        return this;
    }

     /** Sort the list by value (in place), optionally looking up localized strings when comparing
      *
      * @param localized Whether to compare the localized string associated with the ID key or the ID itself.
      * @return the sorted string pair list
      */

    public StringPairList sortByValue(boolean localized) {
        // With localized set, values are compared through FlLocale.getString rather than as raw
        // strings.
        Comparator<Entry> valueComparator = new Comparator() {
            public int compareValues(Entry a1, Entry a2) {
                if (localized) {
                    // Sort by comparing localized value string
                    return FlLocale.getString(a1.getValue()).compareTo(FlLocale.getString(a2.getValue()));
                } else {
                    // Sort by comparing value ID
                    return a1.getValue().compareTo(a2.getValue());
                }
            }

            public int compare(Object a1, Object a2) {
                return compareValues((Entry)a1,(Entry)a2);
            }
        };

        String[][] sortedList = entries()
                .sorted(valueComparator)
                .map(e -> new String[] {e.getKey(), e.getValue()})
                .toArray(String[][]::new);

        for(int i = 0; i< sortedList.length; i++) {
            keys.set(i, sortedList[i][0]);
            values.set(i, sortedList[i][1]);
        }
        return this;
    }

    /** Remove duplicate key-value mappings from the list
     */
    public StringPairList removeDuplicateKeys() {
        // Skips the scan when nothing was appended or inserted since the last pass.
        if (deduplicated) {
            return this;
        }
        Iterator<String> keysIterator = keys.iterator();
        Iterator<String> valuesIterator = values.iterator();
        Set<String> seenKeys = new HashSet<>();
        while(keysIterator.hasNext()) {
            String nextKey = keysIterator.next();
            // The value iterator must advance in step so that its remove drops the value paired
            // with the dropped key.
            valuesIterator.next();
            // The first occurrence of a key wins and later ones are removed. Example: a=1, b=2,
            // a=3 becomes a=1, b=2.
            if (!seenKeys.add(nextKey)) {
                keysIterator.remove();
                valuesIterator.remove();
            }
        }
        deduplicated = true;
        return this;
    }

    public boolean containsKey(String key) {
        // A null key always gives false, even if null was stored. No dedupe happens here.
        if (key!=null && keys.stream().anyMatch(key::equals)) return true;
        return false;
    }

    public Stream<Entry> entries() {
        if (autoDedupe) removeDuplicateKeys();
        // For an empty list rangeClosed(0, -1) yields an empty stream.
        return IntStream.rangeClosed(0,keys.size()-1).mapToObj(i -> new Entry(i));
    }

    /** Insert a new key-value pair at the specified index
     *
     * @param index the desired index of the new key-value mapping (indexes follow ArrayList behavior)
     */

    public StringPairList insert(int index, String key, String value) {
        deduplicated = false;
        // Valid indexes are 0..size(). Anything else throws on the key list, before the value list
        // changes.
        keys.add(index,key);
        values.add(index,value);
        return this;
    }

    /** Append a key-value pair
     */
    public StringPairList add(String key, String value) {
        deduplicated = false;
        keys.add(key);
        values.add(value);
        return this;
    }

    /** Append a key-value pair
     */
    public StringPairList addEntry(Entry entry) {
        deduplicated = false;
        keys.add(entry.getKey());
        values.add(entry.getValue());
        return this;
    }

    /** Associates the key with the supplied value in the map
     */
    public StringPairList put(String key, String value) {
        // Updates only the first matching key. In a list holding duplicates, later copies keep
        // their old values.
        int existingKeyIndex = keys.indexOf(key);
        if (existingKeyIndex < 0) {
            keys.add(key); values.add(value);
        } else {
            values.set(existingKeyIndex,value);
        }
        return this;
    }

    /** Appends the values in the 2d string array to the list
     *
     * @param pairs a 2 dimensional array of keys and values
     * @param columnMajor if true, use the first dimension to select between key and values and the second
     * dimension to iterate over the pairs (i.e., the "column" of the 2d array), false if the first dimension
     * is the "row"
     * @return this string pair list
     */
    public StringPairList addAllPairs(String[][] pairs, boolean columnMajor) {
        deduplicated = false;
        if (columnMajor) {
            // Column-major reads keys from pairs[0] and values from pairs[1], counting by
            // pairs[0].length, so pairs[1] must be at least as long.
            int newPairsCount = keys.size() + pairs[0].length;
            keys.ensureCapacity(newPairsCount);
            values.ensureCapacity(newPairsCount);
            for(int i = 0; i<pairs[0].length; i++) {
                keys.add(pairs[0][i]);
                values.add(pairs[1][i]);
            }
            return this;
        }
        int newPairsCount = keys.size() + pairs.length;
        keys.ensureCapacity(newPairsCount);
        values.ensureCapacity(newPairsCount);
        for(int i = 0; i<pairs.length; i++) {
            // Row-major uses only the first two columns of each row; extra columns are ignored.
            keys.add(pairs[i][0]);
            values.add(pairs[i][1]);
        }
        return this;
    }

    /** Appends all the key-value pairs to this StringPairList
     *
     * @param other a StringPairList object containing the key-value pairs to append
     * @return this string pair list
     */
    public StringPairList addAll(StringPairList other) {
        deduplicated = false;
        int newPairsCount = keys.size()+other.keys.size();
        keys.ensureCapacity(newPairsCount);
        values.ensureCapacity(newPairsCount);
        keys.addAll(other.keys);
        values.addAll(other.values);
        return this;
    }

    public String[] getKeys() {
        if (autoDedupe) removeDuplicateKeys();
        // Returns a new array, so changing it does not affect the list.
        return keys.toArray(new String[keys.size()]);
    }

    public String[] getValues() {
        if (autoDedupe) removeDuplicateKeys();
        return values.toArray(new String[values.size()]);
    }

    public String[][] toArray2(boolean columnMajor) {
        if (autoDedupe) removeDuplicateKeys();
        if (columnMajor) {
            String[][] pairs = new String[2][keys.size()];
            for (int i = 0; i < pairs[0].length; i++) {
                pairs[0][i] = keys.get(i);
                pairs[1][i] = values.get(i);
            }
            return pairs;
        }
        String[][] pairs = new String[keys.size()][2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i][0] = keys.get(i);
            pairs[i][1] = values.get(i);
        }
        return pairs;
    }

    /** Returns the list as an insertion-ordered map
     */
    public Map<String,String> toMap(boolean useLastOccurence) {
        if (autoDedupe) removeDuplicateKeys();
        // LinkedHashMap keeps the position where a key first appears, even when a later value
        // replaces it. Example: a=1, b=2, a=3 gives {a=3, b=2} with useLastOccurence and {a=1,
        // b=2} without.
        Map<String,String> pairMap = new LinkedHashMap<>(keys.size());
        for(int i = 0; i<keys.size(); i++) {
            if (useLastOccurence) {
                pairMap.put(keys.get(i),values.get(i));
            } else {
                pairMap.putIfAbsent(keys.get(i),values.get(i));
            }
        }
        return pairMap;
    }

    public int size() {
        // With autoDedupe the size counts distinct keys, so it can drop after any read.
        if (autoDedupe) removeDuplicateKeys();
        return keys.size();
    }
}
