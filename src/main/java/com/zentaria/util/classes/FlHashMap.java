package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

/**
 * Map where entries are kept with ordering.
 * The keys are kept in insertion order, which is used for iteration,
 * index based access and {@link #values()}.
 */
public class FlHashMap<K,V> extends HashMap<K,V> implements Iterable<K>
{
  /** reference to keys in insertion order */
  private LinkedList<K> keyList = new LinkedList<K>();

  /** create map with initial capacity of 5 */
  public FlHashMap()
  {
    // Capacity 5 suits small maps.
    super( 5 );
  }

  /**
   * Create map with initial capacity.
   * @param initialCapacity
   */
  public FlHashMap( int initialCapacity)
  {
    super( initialCapacity );
  }

  /**
   * Create map with initial capacity and fill rate.
   * @param initialCapacity
   * @param loadFactor
   */
  public FlHashMap( int initialCapacity, float loadFactor)
  {
    super( initialCapacity, loadFactor );
  }

  /** 
   * Adds a key/value pair. If the key already exists, the value is replaced
   * by value and the order of the key is kept. A new key is appended.
   */
  @Override
  public V put(K key, V value)
  {
    // Only a new key is appended, so replacing a value keeps the key's position.
    if( !containsKey( key ) && keyList!=null)
      keyList.add( key );
    return super.put(key, value);
  }

  /** 
   * Adds a number of key/value pairs. The order of the keys is not changed if
   * a key already exists
   */
  @Override
  public void putAll(Map<? extends K, ? extends V> m)
  {
    // New keys are appended in the iteration order of m.
    for ( Object key : m.keySet() )
    {
      if( !containsKey( key ) ) keyList.add( (K) key );
    }
    super.putAll( m );
  }

  /** Remove entry for key from Map. The order of the keys is modified accordingly. */
  @Override
  public V remove(Object key)
  {
    if( containsKey( key ) && keyList!=null)
      keyList.remove( key );
    return super.remove( key );
  }

  @Override
  public void clear()
  {
    super.clear();
    // Clearing the map must also empty the order list, or keyAt would return stale keys.
    if ( keyList!=null ) keyList.clear();
  }

  /**
   * Returns an Iterator over the keys in insertion order.
   */
  @Override
  public Iterator<K> iterator()
  {
    // The iterator walks the order list, not the HashMap key set.
    return keyList.iterator();
  }

  /** Get key at a certain index. */
  public K keyAt( int i )
  {
    // This is a linear walk. An index outside 0..size()-1 throws IndexOutOfBoundsException.
    return keyList.get( i );
  }

  /** Get string representation of key at certain index. */
  public String keyStringAt( int i )
  {
    return keyAt( i ).toString();
  }

  /** Get the value at a certain index. */
  public V valueAt( int i )
  {
    return get( keyAt( i ) );
  }

  /** Returns array that contains all current keys of the table.
   *  
   * @param isSorted Set to <i>true</i> to sort keys, or <i>false</i> to
   *                 keep current order.
   */
  public Object[] getKeys( boolean isSorted )
  {
    Object[] keys = keyList.toArray();
    if ( isSorted )
    {
      // Sorting needs mutually comparable keys, or Arrays.sort throws ClassCastException.
      Arrays.sort( keys );
    }
    return keys;
  }

  /** Returns array that contains string representation of all current
   *  keys of the table.
   * 
   * @param isSorted Set to <i>true</i> to sort keys, or <i>false</i> to
   *                 keep current order.
   */
  public String[] getKeyStrings( boolean isSorted )
  {
    Object[] keys = getKeys( isSorted );
    String[] keySt = new String[keys.length];
    for ( int i=0; i<keySt.length; i++ )
    {
      // A null key makes this throw NullPointerException.
      keySt[i] = keys[i].toString();
    }
    return keySt;
  }

  public String[] getKeyArray( boolean isSorted )
  {
    return getKeyStrings( isSorted );
  }

  /**
   * Given the contents of the first array, fills the second array with
   * the corresponding values from the hash table. The order is not changed.
   */
  public void fillValues(K[] keys, V[] values)
  {
    // values must hold at least keys.length slots. Keys not in the map give null.
    for (int i = 0; i < keys.length; i++)
      values[i] = get(keys[i]);
  }

  /**
   * Returns all values as a collection in the order of their keys.
   */
  @Override
  public Collection<V> values()
  {
    // A new list is built, so changes to it do not reach the map.
    ArrayList<V> res = new ArrayList<V>();
    for (K key: keyList)
      res.add (get( key ));
    return res;
  }

  /**
   * Renames the key, keeping its position and value.
   * Throws {@link IllegalArgumentException} if the old key does not exist.
   */
  public V renameKey( K oldKey, K newKey )
  {
    if ( containsKey( oldKey ) )
    {
      if ( containsKey( newKey ) && !Objects.equals( newKey, oldKey ) )
        keyList.remove( newKey );
      final int idx = keyList.indexOf( oldKey );
      // The new key takes the old key's slot in the order list before the map entry is moved, so
      // the position is kept.
      keyList.set( idx, newKey );
      return super.put(newKey, super.remove( oldKey ) );
    }
    else
    {
      throw new IllegalArgumentException( "No such key '"+oldKey.toString()+"'" );
    }
  }

  /**
   * Gets the index of a certain key.
   * @param key Queried key.
   * @return Index of the key, or -1 if not found.
   */
  public int indexOfKey( K key )
  {
    return keyList.indexOf( key );
  }

  /** 
   * Returns a copy of this map with its own key order list.
   * @return the copy
   */
  public FlHashMap<K,V> copy()
  {
    FlHashMap<K,V> copy = (FlHashMap<K,V>) super.clone();
    // super.clone() shares keyList, so it is replaced with a copy to give the copy its own order.
    // Keys and values are not copied.
    copy.keyList = ( keyList==null ) ? null : (LinkedList<K>) keyList.clone();
    return copy;
  }

  /** interface for {@link FlHashMap#mapValues(ValueMapper)} */
  public interface ValueMapper<V>
  {
    /**
     * Get mapped value for a given value.
     * @param from
     * @return value mapped from given value
     */
    V map( V from );
  }

  /**
   * Map all values of this map to some other or
   * the same value.
   * @param valueMapper to be applied on all values
   * @return new FlHashMap with mapped values but equal keys
   */
  public FlHashMap<K, V> mapValues( FlHashMap.ValueMapper<V> valueMapper )
  {
    // Starting from a copy keeps the key order. Each put then hits an existing key, so no position
    // moves.
    FlHashMap<K, V> result = this.copy();
    for ( int idx = 0, sz = size(); idx < sz; ++idx )
    {
      K key = this.keyAt( idx );
      result.put( key, valueMapper.map( this.get( key ) ) );
    }
    return result;
  }

  /** return a copy of this object, see {@link #copy()} */
  @Override
  public Object clone()
  {
    return copy();
  }
}
