package com.zentaria.util.classes.symbolic;

import com.zentaria.util.classes.IntList;

import java.util.BitSet;

/**
 * Extendable table that associates an index value to an int id, together with
 * two flags per entry. Unset values are -1.
 */
public class IndexTable {
  private int valueCapacity = 0; // Size of internal arrays
  private int markCapacity = 0;

  // Variables states
  private IntList values = new IntList(); // index and id mappings
  private BitSet flagged = new BitSet();
  private BitSet seen = new BitSet();

  /**
   * Returns the index or id value that is assigned to this variable.
   * 
   * @param idx variable to return value of
   * @return current index or id value
   */
  public int valueAt(int idx) {
    // Reading an index past the end grows the table first, so an unset index returns -1 instead of
    // failing.
    ensureValueCapacity(idx);
    return this.values.get(idx);
  }

  void setValue(int idx, int id) {
    ensureValueCapacity(idx);
    this.values.set(idx, id);
  }

  void markSeen(int idx) {
    ensureMarkCapacity(idx);
    this.seen.set(idx, true);
  }

  void markFlagged(int idx) {
    // Flags are sized by the value table, so flagging an index also adds -1 values up to it.
    ensureValueCapacity(idx);
    this.flagged.set(idx, true);
  }

  void unmarkFlagged(int idx) {
    // BitSet grows on its own, so no capacity check is needed before clearing.
    this.flagged.set(idx, false);
  }

  boolean isSeen(int idx) {
    ensureMarkCapacity(idx);
    return this.seen.get(idx);
  }

  boolean isFlagged(int idx) {
    ensureValueCapacity(idx);
    return this.flagged.get(idx);
  }

  /**
   * Resets all values to -1.
   */
  void resetValues() {
    // The table keeps its size. Only the contents become -1.
    for (int i = 0; i < this.values.size(); i++) {
      this.values.set(i, -1);
    }
  }

  /**
   * Clears all flags and seen marks.
   */
  void clearMarks() {
    this.flagged.clear();
    this.seen.clear();
  }

  /* ACCESS TO SIZE */

  /**
   * Returns the number of set variables.
   * 
   * @return number of variables that have a non-negative value
   */
  public int countSet() {
    int ct = 0;
    for (int i = 0; i < this.values.size(); i++) {
      // Entries still at -1 are not counted.
      if (this.values.get(i) >= 0) {
        ct++;
      }
    }
    return ct;
  }

  /* STORAGE EXTENTION FUNCTIONS */

  private void ensureValueCapacity(int idx) {
    // Grow so that idx is a valid position, filling with -1
    idx += 1;
    if (idx > this.valueCapacity) {
      this.valueCapacity = idx;

      while (this.values.size() < this.valueCapacity) {
        this.values.add(-1);
      }
    }
  }

  /**
   * This only records the highest position. BitSet grows by itself.
   */
  private void ensureMarkCapacity(int idx) {
    // Track the highest position used
    idx += 1;
    if (idx > this.markCapacity) {
      this.markCapacity = idx;
    }
  }
}
