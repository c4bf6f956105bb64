package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Combination of a list and a map for fast access.
 * An item el is put using map.put(el); it can be retrieved
 * in the map el.getListMapKey()
 *
 * @param <K> the key class
 * @param <V> the value class (necessarily a Keyed <K>)
 */
public class KeyedList
<K, V extends KeyedList.Keyed<K>>
implements Iterable<V>
{
	//=================== member variables =============
	private ArrayList<V> items = null;
	/**
	 * Maps each non-null key to its position in items. It stays null until a key lookup builds it,
	 * and mutators keep it in step only while it exists. Items with a null key are never indexed.
	 */
	private HashMap<K, Integer> keyIndex = null;
	/**
	 * While false the map is dropped, and any key lookup fails.
	 */
	private boolean keysEnabled = true;

	//=================== constants ====================
	private static final boolean debugEnabled = false;

	//=================== methods ====================
	/**
	 * Allocate the inner data structures.
	 */
	public KeyedList()
	{
		// The key map is built lazily on first key access.
		items = new ArrayList<>();
	}

	/**
	 * Allocate the inner data structures.
	 * @param initialCapacity the initial capacity of the list
	 */
	public KeyedList(int initialCapacity)
	{
		items = new ArrayList<>(initialCapacity);
	}

	/**
	 * Create a copy.
	 * @param other existing KeyedList
	 */
	public KeyedList(KeyedList<K, V> other)
	{
		// Copies the list and the map but shares the elements.
		items = new ArrayList<>(other.items);
		if (other.keyIndex != null) {
			keyIndex = new HashMap<>(other.keyIndex);
		}
		keysEnabled = other.keysEnabled;
	}

	public void setKeysEnabled(boolean keysEnabled) {
		this.keysEnabled = keysEnabled;
		if (!keysEnabled) {
			keyIndex = null;
		}
	}

	/**
	 * Fill the map for fast access by key.
	 */
	private void createMap()
	{
		if (keyIndex != null)
			return;

		if (!keysEnabled)
			fail("ListMap.createMap: Keys are disabled.");

		int size = items.size();
		// Twice the size keeps the default 0.75 load factor from rehashing during the fill.
		keyIndex = new HashMap<>(2 * size);
		for (int i = 0; i < size; ++i)
		{
			K key = items.get(i).getListMapKey();
			if (key == null)
				continue;
			Integer oldIndex = keyIndex.put(key, i);
			if (oldIndex == null)
				continue;
			// Two items with equal keys make building the map fail with an internal error.
			keyIndex = null;
			fail("ListMap.createMap: Duplicate key: " + key.toString());
		}
	}

	/**
	 * Raise an internal error.
	 * @param message message that explains the error
	 */
	private void fail(String message)
	{
		// All misuse is reported as an FlException with the given message appended.
		FlException exc = new FlException("Internal_error");
		exc.appendMessage(message);
		throw exc;
	}

	public void add(V el)
	{
		if (this.keyIndex != null) {
			K key = el.getListMapKey();
			if (key != null) {
				// Puts first, then restores the previous index on collision, so a failed add
				// leaves both the map and the list unchanged.
				Integer index = this.keyIndex.put(key, this.items.size());
				if (index != null) {
					this.keyIndex.put(key, index);
					this.fail("ListMap.add: Key already exists: " + key.toString());
				}
			}
		}
		this.items.add(el);
	}

	public void add(int at, V el)
	{
		// at == size() is allowed and appends.
		if ((at < 0) || (at > this.items.size()))
			this.fail("ListMap.add: Index out of bounds: " + at);

		if (this.keyIndex != null) {
			K key = el.getListMapKey();
			if (key != null) {
				Integer index = this.keyIndex.put(key, at);
				if (index != null) {
					this.keyIndex.put(key, index);
					this.fail("ListMap.add: Key already exists: " + key.toString());
				}
			}
			for (Map.Entry<K, Integer> ent : this.keyIndex.entrySet()) {
				Integer index = ent.getValue();
				if (index >= at && !ent.getKey().equals(key)) {
					ent.setValue(index + 1);
				}
			}
		}

		this.items.add(at, el);
	}

	public void addAll(Collection<? extends V> coll)
	{
		// Reserves room once for the whole collection.
		this.items.ensureCapacity(this.items.size() + coll.size());
		for (KeyedList.Keyed<K> el : coll) {
			if (this.keyIndex != null) {
				K key = el.getListMapKey();
				if (key != null) {
					Integer index = this.keyIndex.put(key, this.items.size());
					if (index != null) {
						this.keyIndex.put(key, index);
						// Elements added before the duplicate stay in the list.
						this.fail("ListMap.addAll: Key already exists: " + key.toString());
					}
				}
			}
			this.items.add((V)el);
		}
	}

	public V set(int at, V el) {
		// Replaces first; on a duplicate key the old element is put back before failing.
		V oldEl = this.items.set(at, el);

		if (this.keyIndex != null) {
			K oldKey = oldEl.getListMapKey();
			K newKey = el.getListMapKey();
			if (newKey != null) {
				// An equal key keeps its index, so the map is left alone.
				if (!newKey.equals(oldKey)) {
					Integer index = this.keyIndex.put(newKey, at);
					if (index != null) {
						this.keyIndex.put(newKey, index);
						this.items.set(at, oldEl);
						this.fail("ListMap.set: Key already exists: " + newKey.toString());
					}
					if (oldKey != null) {
						this.keyIndex.remove(oldKey);
					}
				}
			} else {
				if (oldKey != null) {
					this.keyIndex.remove(oldKey);
				}
			}
		}

		return oldEl;
	}

	/**
	 * Add this element; if there is an one with an equal key, replace it.
	 * @return the removed item (or null)
	 */
	public V put(V el)
	{
		// Always builds the map, so this fails while keys are disabled.
		createMap();
		K key = el.getListMapKey();
		if (key == null)
			fail("ListMap.put: Key is null.");
		Integer index = keyIndex.get(key);
		// An element with an equal key is replaced in place and keeps its position.
		if (index != null)
			return items.set(index, el);
		keyIndex.put(key, items.size());
		items.add(el);
		return null;
	}

	public boolean remove(V el) {
		if (this.keyIndex != null) {
			K key = el.getListMapKey();
			if (key != null) {
				Integer index = this.keyIndex.get(key);
				// Only the element stored under el's key counts, and it must equal el. Otherwise
				// false is returned without scanning the list.
				if ((index != null) && this.items.get(index).equals(el)) {
					// Found it in the map; now remove it from both structures.
					this.items.remove(index.intValue());
					this.keyIndex.remove(key);
					// Indices above the removed slot move down by one, e.g. 3 becomes 2 after
					// removing index 1.
					if (index < this.items.size()) {
						// If this isn't the last element, we must update the map.
						for (Map.Entry<K, Integer> ent : this.keyIndex.entrySet()) {
							Integer ixOther = ent.getValue();
							if (ixOther > index.intValue()) {
								ent.setValue(ixOther - 1);
							}
						}
					}
					return true;
				}
				return false;
			}
		}
		// Without a map, or for a null key, removal falls back to list equality; remove(int) keeps
		// the map's indices in step.
		int at = this.items.indexOf(el);
		if (at < 0)
			return false;
		this.remove(at);
		return true;
	}

	public V remove(int index) {
		if (this.keyIndex != null) {
			V el = this.items.get(index);
			K key = el.getListMapKey();
			if (key != null) {
				this.keyIndex.remove(key);
			}
			// Compared with size() - 1 because the element is still in the list here.
			if (index < this.items.size() - 1) {
				// If this isn't the last element, we must update the map.
				for (Map.Entry<K, Integer> ent : this.keyIndex.entrySet()) {
					Integer ixOther = ent.getValue();
					if (ixOther > index) {
						ent.setValue(ixOther - 1);
					}
				}
			}
		}
		return this.items.remove(index);
	}

	/**
	 * Remove the item with the argument key
	 * @param key to be removed
	 * @return the removed item (or null)
	 */
	public V removeKey(K key)
	{
		if (key == null)
			fail("ListMap.removeKey: Key is null.");
		createMap();
		Integer index = keyIndex.remove(key);
		if (index == null)
			return null;
		V el = items.get(index);
		// intValue() selects remove(int), not remove(Object).
		items.remove(index.intValue());
		if (index < items.size()) {
			// If this isn't the last element, we must update the map.
			for (Map.Entry<K, Integer> ent : keyIndex.entrySet()) {
				Integer ixOther = ent.getValue();
				if (ixOther > index.intValue()) {
					ent.setValue(ixOther - 1);
				}
			}
		}
		return el;
	}

	public boolean removeAll(Collection<? extends V> coll) {
		// A single element goes through remove(V), which keeps the map.
		if (coll.size() == 1) {
			return this.remove(coll.iterator().next());
		}
		// TODO: Can we do better than throwing the map away?
		boolean ret = this.items.removeAll(coll);
		if (ret) {
			// The map is dropped and rebuilt on the next key access.
			this.keyIndex = null;
		}
		return ret;
	}

	public boolean retainAll(Collection<?> coll) {
		// TODO: Can we do better than throwing the map away?
		boolean ret = this.items.retainAll(coll);
		if (ret) {
			this.keyIndex = null;
		}
		return ret;
	}

	public void clear() {
		this.items.clear();
		this.keyIndex = null;
	}

	public int size() {
		return this.items.size();
	}

	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	public V get(int index) {
		return this.items.get(index);
	}

	/**
	 * Return the item with the argument key
	 * @param key the key
	 * @return the corresponding value (or null)
	 */
	public V get(K key)
	{
		if (key == null)
			fail("ListMap.get: Key is null.");
		createMap();
		Integer index = keyIndex.get(key);
		// A missing key gives null.
		return (index != null) ? items.get(index) : null;
	}

	public int indexOf(V el) {
		// TODO: We could use our map
		return this.items.indexOf(el);
	}

	public int lastIndexOf(V el) {
		// TODO: We could use our map
		return this.items.lastIndexOf(el);
	}

	/**
	 * Find the index of the item with the argument key
	 * @param key to look for
	 * @return index (or -1)
	 */
	public int indexOfKey(K key)
	{
		if (key == null)
			fail("ListMap.indexOfKey: Key is null.");
		// Returns -1 for a missing key; fails while keys are disabled.
		createMap();
		Integer index = keyIndex.get(key);
		return (index != null) ? index : -1;
	}

	public boolean contains(V el) {
		return this.items.contains(el);
	}

	public boolean containsAll(Collection<? extends V> coll) {
		return this.items.containsAll(coll);
	}

	/**
	 * Can an element with this key be retrieved?
	 * @param key to look for
	 * @return true iff this key is in the list
	 */
	public boolean containsKey(K key)
	{
		if (key == null)
			fail("ListMap.containsKey: Key is null.");
		createMap();
		return keyIndex.containsKey(key);
	}

	public Object[] toArray() {
		return this.items.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return this.items.toArray(a);
	}

	@Override
	public Iterator<V> iterator() {
		return this.items.iterator();
	}

	/**
	 * Keys for the list map.
	 */
	public interface Keyed<K>
	{
		public K getListMapKey();
	}

}
