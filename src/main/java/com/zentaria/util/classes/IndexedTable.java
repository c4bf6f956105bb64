/*
 * Stores entries tagged by group in two parallel int arrays, where groups[i] names the group of
 * entry i and -1 marks an entry with no group, plus two arrays of double columns indexed by group.
 * Both value lookups make two passes over the tags: the first counts matches to size the result,
 * the second fills it.
 */
package com.zentaria.util.classes;

public class IndexedTable {
  private int rowCount;
  
  private int[] groups;
  
  private int[] groupValues;
  
  private double[][] firstColumns;
  
  private double[][] secondColumns;
  
  public IndexedTable(int rowCount, int[] groups, int[] groupValues, double[][] firstColumns, double[][] secondColumns) {
    this.rowCount = rowCount;
    this.groups = groups;
    this.groupValues = groupValues;
    this.firstColumns = firstColumns;
    this.secondColumns = secondColumns;
  }
  
  public int getRowCount() {
    return this.rowCount;
  }
  
  public int[] getValuesForGroup(int group) {
    int[] res;
    // Groups outside 0 to rowCount minus one give null rather than an empty array.
    if (!(group >= 0 && group < this.rowCount))
      return null; 
    int n = 0;
    int i;
    for (i = 0; i < this.groups.length; i++) {
      if (this.groups[i] == group)
        n++; 
    } 
    res = new int[n];
    for (i = 0; i < this.groups.length; i++) {
      if (this.groups[i] == group) {
        // Filling from the end reverses the order: if groups is {0,-1,0} and groupValues is
        // {5,6,7}, group 0 gives {7,5}.
        n--;
        res[n] = this.groupValues[i];
      } 
    } 
    return res;
  }
  
  public int[] getUngroupedValues() {
    int n = 0;
    int i;
    for (i = 0; i < this.groups.length; i++) {
      if (this.groups[i] == -1)
        n++; 
    } 
    int[] res = new int[n];
    for (i = 0; i < this.groups.length; i++) {
      if (this.groups[i] == -1) {
        n--;
        res[n] = this.groupValues[i];
      } 
    } 
    return res;
  }
  
  public double[] getFirstColumn(int group) {
    return this.firstColumns[group];
  }
  
  public double[] getSecondColumn(int group) {
    return this.secondColumns[group];
  }
}
