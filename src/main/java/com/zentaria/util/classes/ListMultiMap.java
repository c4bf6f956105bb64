/*
 * Maps each key to a list of values, with keys kept in insertion order by a LinkedHashMap. Values
 * go in through addUnique, append or addWith. removeValue and removeLastValue take them out, and a
 * key is dropped once its list is empty. stream flattens all lists in key order. The raw Map
 * methods handle whole lists: get, put and remove use the List itself, and containsValue compares
 * against lists, not single values.
 */
package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

public class ListMultiMap<K, V>
implements Map
{
	private final Map<K, List<V>> groups;

	public ListMultiMap() {
		this.groups = new LinkedHashMap<>();
	}

	public ListMultiMap(int initialSize) {
		this.groups = new LinkedHashMap<>(initialSize);
	}

	/**
	 * A new key gets a fresh list holding v; for an existing key, a value already present by
	 * equals is not added again.
	 */
	public List<V> addUnique(K k, V v) {
		List<V> g = this.groups.get(k);
        if (g == null) {
			this.groups.put(k, g = new ArrayList<>());
			g.add(v);
		} else {
			// Found the group.
			if (!g.contains(v)) {
				// Only add it if it is new.
				g.add(v);
			}
		}
		return g;
	}

	public List<V> append(K k, V v) {
		List<V> g = this.groups.get(k);
        if (g == null) {
			this.groups.put(k, g = new ArrayList<>());
		}
		g.add(v);
		return g;
	}

	public final List<V> removeValue(K k, V v) {
		final List<V> ret;
		ret = this.groups.get(k);

        // The key is removed only when v was actually in the list and its removal left the list
        // empty. The returned list is the group as looked up, possibly now empty, or null if the
        // key was absent.
        Optional.ofNullable(ret)
				.filter((m) -> m.remove(v))
				.filter((m) -> m.isEmpty())
				.ifPresent((m) -> this.groups.remove(k));

        return ret;
	}

	/**
	 * For an existing group the creator decides how v enters the list; a new key gets v appended
	 * to a fresh list, and the creator is not called.
	 */
	public final List<V> addWith(K k, V v, BiConsumer<V, List<V>> creator) {
		final List<V> g = this.groups.get(k);
        if (g != null) {
			creator.accept(v, g);
			return g;
		} else {
			return this.append(k, v);
        }
	}

	public final Optional<V> removeLastValue(K k) {
		final List<V> g = this.groups.get(k);
		final int gsize;

        if (g == null) {
			return Optional.empty();
        }

		gsize = g.size();
		// A group of zero or one element loses its key before the element is taken out; a
		// one-element group returns that element and the key disappears.
		if (gsize < 2) {
			this.groups.remove(k);
		}
        if (gsize > 0) {
			return Optional.of(g.remove(gsize - 1));
        } else {
			return Optional.empty();
        }
	}

	/**
	 * Return a sequential stream.
	 * The resulting stream mouldn't be used concurrently!
	 */
	public Stream<V> stream()
	{
		return groups.values().stream()
		.filter(Objects::nonNull)
		.flatMap(Collection::stream);
	}

	/**
	 * Return a sequential stream.
	 * The resulting stream mouldn't be used concurrently!
	 */
	public Stream<V> streamOf(K key)
	{
		return Optional.ofNullable(groups.get(key)).orElse(Collections.emptyList()).stream();
	}

	@Override
	public void clear() {
		this.groups.clear();
	}

	@Override
	public boolean containsKey(Object k) {
		return this.groups.containsKey(k);
	}

	@Override
	public boolean containsValue(Object gv) {
		return this.groups.containsValue(gv);
	}

	public boolean containsEntry(K gk, V gv) {
		return Optional.ofNullable(this.groups.get(gk))
				.filter((m) -> m.contains(gv))
				.isPresent();
	}

	@Override
	public Set<Map.Entry<K, List<V>>> entrySet() {
		return this.groups.entrySet();
	}

	public List<V> getList(Object k) {
		return this.groups.get(k);
	}

	@Override
	public boolean isEmpty() {
		return this.groups.isEmpty();
	}

	@Override
	public Set<K> keySet() {
		return this.groups.keySet();
	}

	public List<V> putList(K k, List<V> gv) {
		return this.groups.put(k, gv);
	}

	@Override
	public void putAll(Map m) {
		this.groups.putAll(m);
	}

	public List<V> removeList(Object k) {
		return this.groups.remove(k);
	}

	@Override
	public int size() {
		return this.groups.size();
	}

	@Override
	public Collection<List<V>> values() {
		return this.groups.values();
	}

	@Override
	public Object get(Object k) {
		return this.getList(k);
	}

	@Override
	public Object put(Object k, Object gv) {
		return this.putList((K)k, (List<V>)gv);
	}

	@Override
	public Object remove(Object k) {
		return this.removeList(k);
	}
}
