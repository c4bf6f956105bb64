package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * A special list for unique items. A new item is added, i.e. by {@link #add(Object)},
 * {@link #addAll(Collection)}, etc., only if the list does not already contain the same item
 * ({@link Object#equals(Object)}).
 *
 * @param <T> the type of items in this list.
 */
public class CsUniqueList<T> extends ArrayList<T> {

	/**
	 * Mirrors the list contents for hash-based lookups. Uniqueness relies on equals and hashCode
	 * of T.
	 */
	private final Set<T> items = new HashSet<>();
	/**
	 * While true, a list removal is attempted even when the set held no match.
	 */
	private boolean nonOptimized = false;

	@Override
	public boolean contains(Object o) {
		return items.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return items.containsAll(c);
	}

	@Override
	public int indexOf(Object o) {
		// An element missing from the set skips the linear scan.
		if (items.contains(o)) {
			return super.indexOf(o);
		}
		return -1;
	}

	@Override
	public void add(int index, T element) {
		// A duplicate is dropped silently, and the list size stays the same.
		if (items.add(element)) {
			super.add(index, element);
		}
	}

	@Override
	public boolean add(T element) {
		if (items.add(element) &&
				super.add(element)) {
			return true;
		}
		return false;
	}
	@Override
	public boolean addAll(Collection<? extends T> c) {
		// Returns false when nothing is new. Duplicates inside c are added once: [a, a, b] adds a
		// and b.
		if (items.containsAll(c)) {
			return false;
		}
		List<T> toAdd = new ArrayList<>(c.size());
		for (T item : c) {
			if (items.add(item)) {
				toAdd.add(item);
			}
		}
		return super.addAll(toAdd);
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		if (items.containsAll(c)) {
			return false;
		}
		List<T> toAdd = new ArrayList<>(c.size());
		for (T item : c) {
			if (items.add(item)) {
				toAdd.add(item);
			}
		}
		return super.addAll(index, toAdd);
	}

	@Override
	public T remove(int index) {
		// The set is updated from the element actually removed, so both stay in step.
		Object result = super.remove(index);
		items.remove(result);
		return (T)result;
	}

	@Override
	public boolean remove(Object o) {
		if ((items.remove(o) || nonOptimized) &&
				super.remove(o)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		if ((items.removeAll(c) || nonOptimized) &&
				super.removeAll(c)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		// The set is trimmed first. The list is trimmed only when the set changed, because of the
		// short-circuit. The flag is reset even if retainAll throws.
		try {
			nonOptimized = true;
			return items.retainAll(c) &&
					super.retainAll(c);
		} finally {
			nonOptimized = false;
		}
	}

	@Override
	public T set(int index, T element) {
		// As in add, an item that the list holds at another index is dropped, and the list stays the same.
		T old = get(index);
		if (!Objects.equals(old, element) && items.add(element)) {
			items.remove(old);
			super.set(index, element);
		}
		return old;
	}

	@Override
	public boolean removeIf(Predicate<? super T> filter) {
		return super.removeIf(item -> filter.test(item) && items.remove(item));
	}

	@Override
	public void replaceAll(UnaryOperator<T> operator) {
		// A replacement equal to an earlier item is dropped, as addAll drops repeats.
		super.replaceAll(operator);
		items.clear();
		super.removeIf(item -> !items.add(item));
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		// Reached through subList(from, to).clear().
		items.removeAll(subList(fromIndex, toIndex));
		super.removeRange(fromIndex, toIndex);
	}

	@Override
	public void clear() {
		// Both stores are cleared so contains() cannot report stale elements.
		items.clear();
		super.clear();
	}
}
