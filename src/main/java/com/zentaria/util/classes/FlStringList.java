package com.zentaria.util.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

/**
* A dynamic-size, fast (array-based) string list similar to the Java Vector class.
*
*/
public class FlStringList implements Serializable, Cloneable,Iterable<String>
{
  /** The array buffer into which the components of the list are stored. */
  private String[] stringArray;

  /** The number of valid strings of the list. */
  private int cnt = 0;

  /**
   * Constructs an empty list.
   */
  public FlStringList()
  {
    // The default capacity is 10.
    this(10);
  }

  /**
   * Constructs an empty list with the specified initial capacity.
  
   * @param initialCapacity the initial capacity of the list
   */
  public FlStringList( int initialCapacity )
  {
    super();
    stringArray = new String[initialCapacity];
  }

  /**
   * Constructs a list containing the elements of the specified array.
   * @param items The array of elements to initialize the list
   */
  public FlStringList( String... items )
  {
    super();
    // The passed array becomes the backing store without a copy. Writes to either one are seen by
    // the other until the list grows.
    stringArray = items;
    if ( items != null )
      cnt = items.length;
    else
    {
      cnt = 0;
      // A null argument gives an empty list with zero capacity.
      stringArray = new String[0];
    }
  }

  /**
   * Create a copy of another collection.
   */
  public FlStringList( Collection<String> items )
  {
    super();
    stringArray = items.toArray( new String[ items.size() ] );
    // The backing array is full, so the first add grows it.
    cnt = stringArray.length; // Not changing
  }

  /**
   * Appends the specified element to the end of this list.
   * @param o element to be appended to this list
   */
  public void add( String o )
  {
    ensureCapacity( cnt + 1 );
    stringArray[cnt++] = o;
  }

  /**
   * Inserts the specified element at the specified position in this list.
   * Shifts the element currently at that position (if any) and any subsequent
   * elements to the right (adds one to their indices).
   * @param index index at which the specified element is to be inserted.
   * @param o element to be inserted.
   */
  public void add( int index, String o )
  {
    // The count rises first, so cnt - index - 1 is the old tail length. With cnt 3 and index 1,
    // the count becomes 4 and 2 elements shift. index must be within 0..cnt, or arraycopy throws.
    ensureCapacity( cnt + 1 );
    cnt++;
    System.arraycopy( stringArray, index, stringArray,
                      index + 1, cnt - index - 1 );
    stringArray[index] = o;
  }

  /**
   * Appends the specified elements to the end of this list. It is also
   * possible to use this method with a single element.
   * @param objects array containing elements to be added to this list.
   */
  public void add( String... objects )
  {
    // One capacity check covers all elements.
    ensureCapacity( cnt + objects.length );
    for ( int i = 0; i < objects.length; i++ )
      stringArray[cnt++] = objects[i];
  }

  /**
   * Appends the specified list to the end of this list.
   * @param lst List to be added to this list.
   */
  public void add( FlStringList lst )
  {
    // toArray copies first, so appending a list to itself works.
    add( lst.toArray() );
  }

  /**
   * Removes the first occurrence of the specified string from this list.
   * If o does not exist in this list, the list is unchanged.
   * @param o string to be search for in the list
   * @return removed string
   */
  public String remove( String o )
  {
    // A missing or null string gives index -1, so nothing is removed and null is returned.
    return remove( indexOf( o ) );
  }

  /**
   * Removes the element at the specified position in this list.
   * Shifts any subsequent elements to the left (subtracts one from their
   * indices).If the index is invalid nothing happens.
   * @param index index of the element to removed
   * @return old string
   */
  public String remove( int index )
  {
    String oldValue=null;
    // An invalid index is ignored and null is returned.
    if ( (index > -1) && (index < cnt) )
    {
      oldValue = stringArray[index];
      int numMoved = cnt - index - 1;
      System.arraycopy( stringArray, index + 1, stringArray, index, numMoved );
      cnt--;
    }
    return oldValue;
  }

  /**
   * Removes all of the elements from this list.
   */
  public void clear()
  {
    setSize(0);
  }

  /**
   * Sets the size of this list to the new value.
   * Only reduce of the size is allowed. Use ensure capacity if you want
   * to increase it.
   * @param n new size of the list.
   */
  public void setSize( int n )
  {
    // Only shrinking is applied. n >= size() or n < 0 is ignored.
    if (n>=0 && n < cnt )
    {
      cnt = n;
    }
  }

  /**
   * Returns the number of elements in this list.
   *
   * @return number of elements in this list.
   */
  public int size()
  {
    return cnt;
  }

  /**
   * Returns element of this list at the specified index.
   * @param index index of the element to return.
   * @return string at the given index.
   */
  public String get( int index )
  {
    if ( index < cnt && index >= 0 )
      return stringArray[index];
    throw new IndexOutOfBoundsException( "Index: "+index+", Size: "+cnt );
  }

  /**
   * Replaces the element at the specified position in this list with the
   * specified element. (no bound check)
   * @param index index of element to replace.
   * @param element element to be stored at the specified position.
   */
  public void set( int index, String element )
  {
    // Only the array bounds are checked. An index between size() and the capacity is written but
    // not counted.
    stringArray[index] = element;
  }

  /**
   * Replaces the element at the specified position in this list with the
   * specified element. Extends the size of the list accordingly.
   * @param index index of element to replace.
   * @param element element to be stored at the specified position.
   */
  public void setAndGrow( int index, String element )
  {
    ensureCapacity( index+1 );
    // Slots between the old size and index become part of the list.
    if ( index >= cnt )
      Arrays.fill( stringArray, cnt, index+1, null );
    cnt = Math.max( index+1, cnt );
    stringArray[index] = element;
  }

  /**
   * Returns element of this list at the specified index. Increases the size
   * of the list if index is larger than the size and replaces them by null.
   * @param index Index of the element to return.
   * @return string at the given index.
   */
  public String getAndGrow( int index )
  {
    ensureCapacity( index+1 );
    if ( index >= cnt )
      Arrays.fill( stringArray, cnt, index+1, null );
    cnt = Math.max( index+1, cnt );
    return stringArray[index];
  }

  /**
   * Returns true if this list contains the specified element.
   * @param o element whose presence in this List is to be tested.
   * @return true or false depending if element is contained; false if cannot
   * be found.
   */
  public boolean contains( String o )
  {
    if ( indexOf( o ) > -1 )
      return true;
    return false;
  }

  /** Returns true if this list contains at least one of the elements
   * @param elements At least one element which may be contained
   * @return True or false depending if one of the elements is contained; false if all the elements cannot be found.
   */
  public boolean containsOneOf( String... elements )
  {
    for ( String item : elements )
      if ( contains( item ) )
        return true;
    return false;
  }

  /**
   * Returns the index of the first occurrence of the specified element in
   * this list.
   * @param o the element to search for.
   * @return index of the first occurrence of the specified element in this
   * list, or -1 if this list does not contain the element.
   */
  public int indexOf( String o )
  {
    // Null is never found, so it gives -1 even if the list holds nulls.
    if ( o != null)
    {
      for ( int i = 0; i < cnt; i++ )
        if ( o.equals( stringArray[i] ) )
          return i;
      return -1;
    }
    return -1;
  }

  /**
   * Returns an array containing all of the elements in this list in
   * the correct order
   * @return an array containing all of the elements in this list in
   * the correct order.
   */
  public String[] toArray()
  {
    String[] res = new String[cnt];
    System.arraycopy( stringArray, 0, res, 0, cnt );
    return res;
  }

  /**
   * Compares a list with this list element by element.
   * @param o the reference object with which to compare.
   * @return true if this object is the same as the obj argument;
   *         false otherwise.
   */
  public boolean equals( FlStringList o)
  {
    // Only the first cnt elements are compared. Capacity does not matter.
    if ( o == null || cnt != o.cnt )
      return false;
    for( int i=0; i<cnt; i++ )
      if((stringArray[i]==null && o.stringArray[i]!=null) ||
         (stringArray[i]!=null && !stringArray[i].equals(o.stringArray[i])) )
        return false;
    return true;
  }

  /**
   * Compares this list with an object.
   * @param o the reference object with which to compare.
   * @return true if this object is the same as the obj argument;
   *         false otherwise.
   */
  @Override
  public boolean equals( Object o )
  {
    // check for reflexivenes
    if ( this == o )
      return true;
    // check null and class
    if ( ! (o instanceof FlStringList) )
      return false;
    // do the actual comparison
    return equals( (FlStringList) o );
  }

  /**
   * Returns a hash code consistent with equals, based on the first size() elements.
   * @return hash code of this list
   */
  @Override
  public int hashCode()
  {
    int h = 1;
    for ( int i = 0; i < cnt; i++ )
      h = 31 * h + ( stringArray[i] == null ? 0 : stringArray[i].hashCode() );
    return h;
  }

  /**
   * Increases the capacity of this list, if necessary, to ensure that it
   * can hold at least the number of elements specified by the minimum
   * capacity argument.
   * @param minCapacity the desired minimum capacity
   */
  public void ensureCapacity( int minCapacity )
  {
    int oldCapacity = stringArray.length;
    if ( minCapacity > oldCapacity )
    {
      String oldData[] = stringArray;
      // Capacity grows by 1.5 times plus 1, e.g. 10 becomes 16. Capacity 0 becomes 1, unless more
      // is asked for.
      int newCapacity = ( oldCapacity * 3 ) / 2 + 1;
      if ( newCapacity < minCapacity )
        newCapacity = minCapacity;

      stringArray = new String[newCapacity];
      // Only the cnt used slots are carried over.
      System.arraycopy( oldData, 0, stringArray, 0, cnt );
    }
  }

  /**
   * Returns a string representation of this list. Text is delimited with "
   * (useful for String arrays).
   * @return a string representation of the value of this list
   */
  @Override
  public String toString()
  {
    StringBuilder res = new StringBuilder();
    String sep = "";
    for ( int i = 0; i < size(); i++ )
    {
      // A null element prints as "null" inside the quotes.
      res.append( sep ).append( '"' ).append(get(i)).append( '"' );
      sep = ",";
    }
    return res.toString();
  }

  /**
   * Reverse string list.
   */
  public void reverse()
  {
    // cnt/2 swaps are made. The middle element of an odd-length list stays put.
    for ( int i = 0; i < cnt/2; i++ )
    {
      String old = stringArray[i];
      stringArray[i] = stringArray[cnt-(i+1)];
      stringArray[cnt-(i+1)] = old;
    }
  }

  /**
   * Creates a copy of this object with its own backing array.
   * @return Copy of string list obtained by <i>shallow</i> copy of its elements.
   */
  @Override
  public FlStringList clone()
  {
    FlStringList flat = null;
    try
    {
      Object res = super.clone();
      if ((res instanceof FlStringList))
        flat = (FlStringList) res;
    }
    catch ( CloneNotSupportedException ex )
    {
      throw new RuntimeException( ex ); // should never happen
    }
    if ( flat == null )
      throw new RuntimeException( "Internal clone error." );
    // A fresh array keeps later writes to the copy from reaching this list.
    flat.stringArray = new String[stringArray.length];
    flat.cnt = this.cnt;
    System.arraycopy( stringArray, 0, flat.stringArray, 0, stringArray.length );
    return flat;
  }

  /** Sorted (case-insensitive) the list. */
  public void sort()
  {
    ArrayList<String> sa = new ArrayList<String>();
    sa.ensureCapacity( cnt );
    for ( int i=0; i<cnt; ++i )
    {
      sa.add( stringArray[i] );
    }
    // The sort is stable and ignores case. A null element throws NullPointerException.
    Collections.sort( sa, String.CASE_INSENSITIVE_ORDER );
    for ( int i=0; i<cnt; ++i )
    {
      stringArray[i] = sa.get(i);
    }
  }

  /**
   * Iterator for elements of {@link FlStringList}.
   * Removing is not supported in this iterator.
   * Throws exception {@link NoSuchElementException} on get call beyond the end of the backing array.
   */
  private class FlStringListIterator implements Iterator<String>
  {
    int position = -1;

    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    public String nextString()
    {
      // This bound uses the array length, while hasNext uses the list size.
      if ( position > stringArray.length-2 )
      {
        throw new NoSuchElementException();
      }
      return stringArray[++position];
    }

    @Override
    public boolean hasNext()
    {
      // Iteration ends at the current size, not at the capacity.
      if ( position+1 < cnt )
      {
        return true;
      }
      return false;
    }

    @Override
    public String next()
    {
      return nextString();
    }
  }

  /**
   * Return iterator for string list.
   * @return Iterator with one to use (not null).
   */
  @Override
  public Iterator<String> iterator()
  {
    return new FlStringListIterator();
  }

  /**
   * Determines if there are no items in this list.
   * @return true if the size of this list is 0; false otherwise.
   */
  public boolean isEmpty()
  {
    if ( this.cnt == 0 )
      return true;
    return false;
  }

  /**
   * Returns a sequential Stream with this collection as its source.
   * @return a sequential Stream with this collection as its source
   */
  public Stream<String> stream()
  {
    if ( cnt > 0 )
    {
      // The stream is cut at cnt so unused capacity slots stay out.
      return Arrays.stream( stringArray ).limit( cnt );
    }
    return Stream.empty();
  }

}
