/*
 * Keeps ints in a growable primitive array in which only the first size slots count, so no boxing
 * is needed. Adds grow the array through ensureCapacity, and removals only shift values and shrink
 * size. sort reorders the values in place and returns, for each new position, the index the value
 * came from. The iterators and the stream read the current backing array up to the size at the
 * moment they are created.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.ArrayUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.PrimitiveIterator;
import java.util.stream.IntStream;

public class IntList {
  /**
   * Capacity is data.length; the slots from size onward hold stale or zero values.
   */
  private int data[];      // Appended data
  /**
   * The iterator keeps the array reference it was given, so after ensureCapacity swaps in a new
   * array it goes on reading the old one.
   */
  private static class IntArrayIterator implements PrimitiveIterator.OfInt {
    final int[] array;      // Backing array of the list (shared, not copied)
    final int end;          // Array offset just past the last int to return
    final boolean reversed; // Whether to iterate backwards a.k.a. reverse order 
    int index;              // Array offset of next int to return. Ranges from -1 to end-1.
    IntArrayIterator(int[] array, int end, boolean reversed) {
      this.array = array;
      this.end = end;
      // Backwards iteration starts at end-1 and stops once index drops below zero.
      this.index = reversed ? (end - 1) : 0;
      this.reversed = reversed;
    }
    @Override
    public boolean hasNext() {
      return reversed ? 0 <= this.index : this.index < this.end;
    }
    @Override
    public int nextInt() {
      return reversed ? this.array[this.index--] : this.array[this.index++];
    }
  }
  private int size = 0;

  public IntList() {
    this(10); // Default initial capacity
  }

  public IntList(int initialCapacity) {
    data = new int[initialCapacity];
  }

  /**
   * Wraps the caller's array without copying it, so set writes through to that array until a later
   * growth replaces it.
   */
  public IntList(int a[]) {
    data = a;
    size = a.length;
  }

  /**
   * toArray copies, so the new list is independent and starts with capacity equal to ls.size.
   */
  public IntList(IntList ls) {
    this(ls.toArray());
  }

  public void add(int a) {
    ensureCapacity(size + 1);
    data[size++] = a;
  }

  /**
   * idx may run from 0 to size. Example: [1,2,3] with add(1,9) shifts two values right and gives
   * [1,9,2,3].
   */
  public void add(int idx, int a) {
    ensureCapacity(size + 1);
    size++;
    System.arraycopy(data, idx, data, idx + 1, size - idx - 1);
    data[idx] = a;
  }

  public void add(int a[]) {
    ensureCapacity(size + a.length);
    System.arraycopy(a, 0, data, size, a.length);
    size += a.length;
  }

  public void remove(int idx) {
    // An index out of range is ignored silently rather than thrown.
    if (idx < 0 || idx >= size) {
      return;
    }
    size--;
    // Removing the last element needs no shift, only the smaller size.
    if (size != idx) {
      System.arraycopy(data, idx + 1, data, idx, size - idx);
    }
  }

  /**
   * Removes the last value from the list and returns it.
   */
  public int removeLast() {
    if (size == 0) {
      throw new ArrayIndexOutOfBoundsException();
    }
    return data[--size];
  }

  /**
   * Callers must pass idx below size; only the backing array's bounds are enforced here.
   */
  public void set(int idx, int val) {
    data[idx] = val;
  }

  public int size() {
    return size;
  }

  public void clear() {
    // Capacity and the old values are kept; they are simply no longer counted.
    size = 0;
  }

  public int get(int idx) {
    if (idx >= size || idx < 0) {
      throw new IndexOutOfBoundsException("Index: " + idx + ", Size: " + size);
    }
    return data[idx];
  }

  public int[] toArray() {
    int[] a = new int[size];
    System.arraycopy(data, 0, a, 0, size);
    return a;
  }

  public boolean contains(int a) {
    for (int i = 0; i < size; i++) {
      if (data[i] == a) {
        return true;
      }
    }
    return false;
  }

  public int indexOf(int a) {
    for (int i = 0; i < size; i++) {
      if (data[i] == a) {
        return i;
      }
    }
    return -1;
  }

  public int[] sortedArray() {
    int[] res = toArray();
    Arrays.sort(res);
    return res;
  }

  /**
   * Example: [30,10,20] becomes [10,20,30] and returns [1,2,0]. Arrays.sort on objects is stable,
   * so equal values keep their original order.
   */
  public int[] sort() {
    int[][] temp = new int[size()][];
    for (int i = 0; i < temp.length; i++) {
      temp[i] = new int[]{get(i), i};
    }
    Arrays.sort(temp, new Comparator() {
      public int compareArrays(int[] i1, int[] i2) {
        if (i1[0] < i2[0]) {
          return -1;
        } else if (i1[0] > i2[0]) {
          return 1;
        }
        return 0;
      }

      public int compare(Object o1, Object o2) {
        return compareArrays((int[]) o1, (int[]) o2);
      }
    });
    int[] res = new int[temp.length];
    // Refilling after clear never grows the array, because capacity already covers size.
    clear();
    for (int i = 0; i < temp.length; i++) {
      add(temp[i][0]);
      res[i] = temp[i][1];
    }
    return res;
  }

  /**
   * Sorts, then compacts in place, with u marking the last kept value. Example: [3,1,3,2] becomes
   * [1,2,3] with size 3.
   */
  public void unique() {
    if (size <= 0) {
      return;
    }
    Arrays.sort(data, 0, size);
    int u = 0;
    for (int i = 1; i < size; i++) {
      if (data[i] != data[u]) {
        data[++u] = data[i];
      }
    }
    size = u + 1;
  }

  public void reverse() {
    ArrayUtil.reverseRange(data, 0, size);
  }

  public void ensureCapacity(int mc) {
    int oldCapacity = data.length;
    if (mc > oldCapacity) {
      int oi[] = data;
      // Example: capacity 10 grows to 16, unless more is requested, in which case it grows to
      // exactly mc. Only the first size values are copied.
      int newCapacity = (oldCapacity * 3) / 2 + 1;
      if (newCapacity < mc) {
        newCapacity = mc;
      }
      data = new int[newCapacity];
      System.arraycopy(oi, 0, data, 0, size);
    }
  }

  public int hashCode() {
    int hash = 0;
    for (int i = 0; i < size; i++) {
      // Uses polynomial base 31 over the live values with int wraparound, so lists that are equal
      // by equals hash alike whatever their capacity.
      hash = (hash * 31) + data[i];
    }
    return hash;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof IntList)) {
      return false;
    }
    IntList il = (IntList) obj;
    if (size != il.size) {
      return false;
    }
    for (int i = 0; i < size; i++) {
      if (data[i] != il.data[i]) {
        return false;
      }
    }
    return true;
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size; i++) {
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(data[i]);
    }
    return sb.toString();
  }

  public int getLast() {
    // An empty list makes this get(-1), which throws IndexOutOfBoundsException.
    return get(size - 1);
  }
  
  public void addAll(IntList other) {
    // other.size is read before growing, so appending a list to itself doubles it correctly.
    int resultSize = size + other.size;
    ensureCapacity(resultSize);
    System.arraycopy(other.data, 0, data, size, other.size);
    size = resultSize;
  }

  /**
   * Returns an iterator over the current elements of this list, in order.
   * @return  primitive int iterator
   */
  public PrimitiveIterator.OfInt iterator() {
    return new IntArrayIterator(this.data, this.size, false); // Current size, not data.length
  }

  /**
   * Returns an iterator over the current elements of this list, in reverse order.
   * @return  primitive int iterator
   */
  public PrimitiveIterator.OfInt reversedIterator() {
    return new IntArrayIterator(this.data, this.size, true); // Current size, not data.length
  }

  /**
   * Returns a stream over the current elements of this list.
   *
   * @return IntStream
   */
  public IntStream toStream() {
    return Arrays.stream(this.data).limit(this.size); // Current size, not data.length
  }
}
