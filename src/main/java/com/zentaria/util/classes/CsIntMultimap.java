package com.zentaria.util.classes;

import java.util.HashMap;
import java.util.Map;

public class CsIntMultimap {

  /**
   * Value arrays are stored and returned as given, not copied, so callers share them with the map.
   */
  private HashMap<Integer, int[]> map = new HashMap<Integer, int[]>();

  public CsIntMultimap() {
  }

  public CsIntMultimap(int[][] arrays) {
    load(arrays);
  }

  /**
   * Gets the value of the specified key
   * 
   * @param key
   * @return The value associated with the key, null if there is none
   * 
   */
  public int[] get(int key) {
    return map.get(key);
  }

  /**
   * Creates an entry in the multimap with the given key and value. Any previous
   * values of key will be overwritten.
   * 
   * @param key
   * @param value
   * @return true if the key previously had a value that was replaced.
   */
  boolean put(int key, int[] value) {
    // Returns true only when the key already had an entry, whose array is dropped.
    if (map.put(key, value) != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns a two-dimensional array containing all entries in the multimap. The
   * i-th array in the outer array contains a key and its associated values, the
   * first element contains the key, the rest the values.
   */
  public int[][] toArray() {
    // Row order follows HashMap iteration and is not sorted by key. Example: key 7 with values {1,
    // 2} gives the row {7, 1, 2}.
    int[][] entries = new int[map.size()][];
    int i = 0;
    for (Map.Entry<Integer, int[]> entry : map.entrySet()) {
      int[] values = entry.getValue();
      entries[i] = new int[values.length + 1];
      entries[i][0] = entry.getKey();
      for (int j = 0; j < values.length; j++) {
        entries[i][j + 1] = values[j];
      }
      i++;
    }
    return entries;

  }

  /**
   * Resets the multi-map and loads all entries in the provided two-dim array.
   * The i-th array in the outer array contains a key and its associated values,
   * the first element contains the key, the rest the values.
   * 
   * @param entries
   */
  public void load(int[][] entries) {
    // Each row needs at least one element for the key, and a one-element row gives an empty value
    // array. Earlier content is dropped first, and a repeated key keeps its last row.
    map.clear();
    for (int[] entry : entries) {
      int key = entry[0];
      int[] values = new int[entry.length - 1];
      for (int j = 1; j < entry.length; j++) {
        values[j - 1] = entry[j];
      }
      map.put(key, values);
    }
  }

}
