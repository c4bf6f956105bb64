package com.zentaria.util.classes;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A collection based on an ordered series of collections.
 *
 * @param <T> type of contained objects
 */
public class ChainedCollection<T> implements Collection<T> {

  /**
   * Build an empty collection (initially); more collections can be added by addAll().
   */
  public ChainedCollection() {
  }

  /**
   * Build the collection from the arguments.
   */
  @SuppressWarnings("unchecked")
	public ChainedCollection(Collection<? extends T>... data) {
    for (Collection<? extends T> part : data) {
      addAll(part);
    }
  }

  /**
   * Create a collection from arguments.
   */
  @SafeVarargs
	public ChainedCollection(T... items)
  {
    // A fixed-size view over items; a later add() goes into a separate part.
    Collection<T> setupView = Arrays.asList(items);
    addAll(setupView);
  }

  //============= methods

  /**
   * /override
   * /implements java.util.Collection
   */
  @SuppressWarnings("unchecked")
  public boolean add(T t) {
    if (parts.isEmpty() || parts.getLast() != tail) {
      tail = new ArrayList<>();
      parts.add(tail);
    }
    // New elements go into the last part, so it must accept additions. An ArrayList owned here is
    // created whenever the last part is not one.
    return tail.add(t);
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public boolean addAll(Collection<? extends T> ts) {
    // Keeps ts itself as a new part instead of copying it, so later changes to ts show here.
    // Always returns true.
    return parts.add(ts);
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public void clear() {
    parts.clear();
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public boolean contains(Object o) {
    for (Collection<? extends T> part : parts) {
      if (part.contains(o)) {
        return true;
      }
    }
    return false;
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public boolean containsAll(Collection<?> collection) {
    // One iterator is shared over all lookups; every element it passes is
    // remembered, so later lookups can find it without iterating again.
    final HashSet<T> alreadyEliminated = new HashSet<>();
    final Iterator<T> iter = iterator();
    for (Object t1 : collection) {
      if (alreadyEliminated.contains(t1)) {
        continue;
      }
      boolean found = false;
      while ((!found) && (iter.hasNext())) {
        T t2 = iter.next();
        alreadyEliminated.add(t2);
        // Nulls are compared explicitly because t2.equals would throw on a null t2.
        if (t2 == null) {
          if (t1 == null) {
            found = true;
          }
        } else
        if (t2.equals(t1)) {
          found = true;
        }
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public boolean isEmpty() {
    for (Collection<? extends T> part : parts) {
      if (!part.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public Iterator<T> iterator() {
    return new Iterator<T>() {
      Iterator<Collection<? extends T>> collections = parts.iterator();
      // collections must be initialized first, since advance() reads it here.
      Iterator<? extends T> current = advance();

      public boolean hasNext() {
        if (current == null) {
          return false;
        }
        return current.hasNext();
      }

      // Skips empty parts, so current is either null or has a next element. hasNext() relies on
      // this.
      private Iterator<? extends T> advance() {
        if ((current != null) && (!current.hasNext())) {
          current = null;
        }
        if (current == null) {
          while (collections.hasNext()) {
            current = collections.next().iterator();
            if (current.hasNext()) {
              break;
            }
          }
          // Every remaining part was empty.
          if ((current != null) && (!current.hasNext())) {
            current = null;
          }
        }
        return current;
      }

      public T next() {
        if (current == null) {
          throw new NoSuchElementException();
        }
        T ret = current.next();
        // Moves on right after taking an element to keep current non-empty or null.
        advance();
        return ret;
      }

      public void remove() {
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public boolean remove(Object o) {
    throw new UnsupportedOperationException();
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public boolean removeAll(Collection<?> collection) {
    throw new UnsupportedOperationException();
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public boolean retainAll(Collection<?> collection) {
    throw new UnsupportedOperationException();
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public int size() {
    // Sums the parts on every call; an element held in two parts counts twice.
    int count = 0;
    for (Collection<? extends T> part : parts) {
      count += part.size();
    }
    return count;
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  public Object[] toArray() {
    // An empty Object[] gives a result of runtime type Object[].
    return toArray(new Object[0]);
  }

  /**
   * /override
   * /implements java.util.Collection
   */
  @SuppressWarnings("unchecked")
	public <S> S[] toArray(S[] out) {
    int size = size();
    // Any length other than size(), longer or shorter, gets a new array, so the result length
    // always equals size().
    if (out.length != size) {
      out = (S[]) Array
              .newInstance(out.getClass().getComponentType(), size);
    }
    int idx = 0;
    for (Iterator<T> itRearranged = iterator(); itRearranged.hasNext();) {
      out[idx++] = (S)itRearranged.next();
    } // for
    return out;
  }

  //================== members
  private final LinkedList<Collection<? extends T>> parts
                       = new LinkedList<>();
  private Collection<T> tail;
}
