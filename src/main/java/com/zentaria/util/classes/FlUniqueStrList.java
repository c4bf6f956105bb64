package com.zentaria.util.classes;

import java.util.HashSet;

/**
 * Extension of a simple string list which enforces only unique elements.
 *
 */
public class FlUniqueStrList extends FlStringList
{
  /**
   * The set mirrors the list contents so that contains needs no linear scan.
   */
  private HashSet<String> contents = new HashSet<String>();

  /**
   * Constructor for empty list.
   */
  public FlUniqueStrList()
  {
    super();
  }

  /**
   * Constructor for certain list size.
   * @param initialCapacity
   */
  public FlUniqueStrList( int initialCapacity )
  {
    super( initialCapacity );
  }

  @Override
  public boolean contains( String o )
  {
    // Answered from the set alone.
    return contents.contains( o );
  }

  @Override
  public int indexOf( String o )
  {
    // The set check avoids a scan for absent strings.
    if ( !contents.contains( o ) )
      return -1;
    else
      return super.indexOf( o );
  }

  /**
   * Constructor for initial list of given elements.
   * @param items
   */
  public FlUniqueStrList( String[] items )
  {
    // The items are added one by one, so duplicates in the array are dropped. A null array throws
    // NullPointerException.
    add( items );
  }

  /**
   * Appends the specified element to the end of this list.
   * NB! It it does already exist nothing happens.
   * @param o this is the element to be appended to this list
   */
  @Override
  public void add( String o )
  {
    // A duplicate is skipped silently, keeping the first position.
    if ( !contains( o ) )
    {
      super.add( o );
      contents.add( o );
    }
  }

  /**
   * Appends those of the specified elements to the end of this list
   * that do not exist yet.
   * @param objects
   */
  @Override
  public void add( String... objects )
  {
    for ( int i = 0; i < objects.length; i++ )
      add( objects[i] );
  }

  /**
   * Inserts the specified element at the specified position in this list.
   * Shifts the element currently at that position (if any) and any subsequent
   * elements to the right (adds one to their indices).
   * @param index index at which the specified element is to be inserted.
   * @param o this is the element to be inserted.
   */
  @Override
  public void add( int index, String o )
  {
    // A duplicate is not inserted and leaves the list unchanged.
    if ( ! contains(o) )
    {
      super.add( index, o );
      contents.add( o );
    }
  }

  /**
   * Removes the first occurrence of the specified element from this list, if it
   * is present. If string does not exist list unchanged.
   * @param o element to be removed from the list
   * @return element which was removed.
   */
  @Override
  public String remove( String o )
  {
    return remove( indexOf( o ) );
  }

  /**
   * Removes the element at the specified position in this list.
   * Shifts any subsequent elements to the left (subtracts one from their
   * indices).If the index is invalid nothing happens.
   * @param index the storage index of the element to be removed
   * @return element which was removed. (null if index does not exist)
   */
  @Override
  public String remove( int index )
  {
    if ( index >= 0 && index < size() )
    {
      // The set entry goes first, while get(index) still returns the element being removed.
      contents.remove( get(index) );
      return super.remove( index );
    }
    else
    {
      return null;
    }
  }

  /**
   * Reduces the size of the list and forgets the elements cut off.
   * @param n new size of the list.
   */
  @Override
  public void setSize( int n )
  {
    if ( n >= 0 && n < size() )
    {
      // Cut-off elements leave the set before the size shrinks. After super.setSize, get would
      // throw for them.
      for ( int i = n; i < size(); i++ )
        contents.remove( get(i) );
    }
    super.setSize( n );
  }

}
