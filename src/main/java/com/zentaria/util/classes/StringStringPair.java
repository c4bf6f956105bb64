/*
 * Holds two mutable public strings, with equality field by field and a hash that weights the first
 * string by 997. compareTo orders pairs by first and then by second through compareValues, which
 * clamps each result to -1, 0 or 1.
 */
package com.zentaria.util.classes;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;

public class StringStringPair implements Serializable, Comparable {
  public String first;
  public String second;
  
  public StringStringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }
  
  public int compareValues(StringStringPair p) {
    // A null field throws here, while equals and hashCode accept nulls.
    int ret = this.first.compareTo(p.first);
    if (ret < 0)
      return -1; 
    if (ret > 0)
      return 1; 
    ret = this.second.compareTo(p.second);
    if (ret < 0)
      return -1; 
    if (ret > 0)
      return 1; 
    return 0;
  }
  
  public int hashCode() {
    // A null field counts as zero, so a pair of two nulls hashes to 0.
    int hash = 0;
    if (this.first != null)
      hash += 997 * this.first.hashCode(); 
    if (this.second != null)
      hash += this.second.hashCode(); 
    return hash;
  }
  
  public boolean equals(Object obj) {
    if (!(obj instanceof StringStringPair))
      return false; 
    StringStringPair pair = (StringStringPair)obj;
    if (Objects.equals(this.first, pair.first) && Objects.equals(this.second, pair.second))
      return true; 
    return false;
  }
  
  public String toString() {
    return "first: " + this.first + "\n" + "second: " + this.second;
  }
  
  public String[] toArray() {
      return new String[] { first, second };
  }
    
  public StringStringPair mapValues(Function<String, String> transformation) {
    return new StringStringPair(
            transformation.apply(first),
            transformation.apply(second));
  }    
  
  public static void addAllPairs(Collection<StringStringPair> pairs,
                                 String[] firstStrings, String[] secondStrings) {
    // Adds one pair per first string; a missing or shorter secondStrings gives null seconds, so
    // {"a","b"} with {"x"} adds (a,x) and (b,null).
    for (int i = 0; i < firstStrings.length; i++) {
      pairs.add(new StringStringPair(firstStrings[i], 
              (secondStrings != null && i < secondStrings.length) ? secondStrings[i] : null));
    }
  }
  
  public int compareTo(Object obj) {
    // Any argument that is not a StringStringPair throws ClassCastException.
    return compareValues((StringStringPair)obj);
  }
}
