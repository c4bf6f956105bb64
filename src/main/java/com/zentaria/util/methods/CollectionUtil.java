/*
 * Static helpers that rearrange map entries, derive new maps, build enum sets and give a reversed
 * live view of a list. The map helpers treat a null value like an absent key, so they remove
 * entries rather than store nulls, and each derived map is a new HashMap owned by the caller.
 */
package com.zentaria.util.methods;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public final class CollectionUtil {
   private CollectionUtil() {
   }

   /**
    * Exchanges the values under a and b; a side whose value is null or missing ends with its key
    * removed, so {a=1} becomes {b=1}.
    */
   public static <K, V> void swapValues(Map<K, V> map, K a, K b) {
      V aValue = map.get(a);
      V bValue = map.get(b);
      if (aValue == null) {
         map.remove(b);
      } else {
         map.put(b, aValue);
      }

      if (bValue == null) {
         map.remove(a);
      } else {
         map.put(a, bValue);
      }
   }

   /**
    * Both branches return what `to` held before, because put and remove each return the previous
    * value; with nothing to move, `to` is removed.
    */
   public static <K, V> V moveEntry(Map<K, V> map, K from, K to) {
      V value = map.remove(from);
      return value == null ? map.remove(to) : map.put(to, value);
   }

   /**
    * Like moveEntry but `from` keeps its value, so it ends up under both keys; a null or missing
    * `from` still removes `to`.
    */
   public static <K, V> V moveIfPresent(Map<K, V> map, K from, K to) {
      V value = map.get(from);
      return value == null ? map.remove(to) : map.put(to, value);
   }

   /**
    * Null input values are skipped before the mapper runs and null results are dropped, so the
    * result holds no null values.
    */
   public static <K, U, V> Map<K, V> mapValues(Map<K, U> map, Function<? super U, ? extends V> valueMapper) {
      Map<K, V> result = new HashMap<>();
      map.forEach((key, value) -> {
         if (value != null) {
            V mapped = valueMapper.apply(value);
            if (mapped != null) {
               result.put(key, mapped);
            }
         }

      });
      return result;
   }

   /**
    * When several keys share a value, the first key in the map's iteration order wins.
    */
   public static <K, V> Map<V, K> invert(Map<K, V> map) {
      Map<V, K> result = new HashMap<>();
      Iterator<Entry<K, V>> it = map.entrySet().iterator();

      while(it.hasNext()) {
         Entry<K, V> entry = it.next();
         if (!result.containsKey(entry.getValue())) {
            result.put(entry.getValue(), entry.getKey());
         }
      }

      return result;
   }

   public static <K, V> Map<V, Set<K>> groupByValue(Map<K, V> map) {
      Map<V, Set<K>> result = new HashMap<>();
      Iterator<Entry<K, V>> it = map.entrySet().iterator();

      while(it.hasNext()) {
         Entry<K, V> entry = it.next();
         result.computeIfAbsent(entry.getValue(), (k) -> {
            return new HashSet<>();
         }).add(entry.getKey());
      }

      return result;
   }

   @SafeVarargs
   public static <E extends Enum<E>> EnumSet<E> enumSetOf(Collection<E> c, E... additionalElements) {
      // EnumSet.copyOf throws IllegalArgumentException when c is empty and not an EnumSet, since
      // there is no element to take the enum type from.
      EnumSet<E> result = EnumSet.copyOf(c);
      Collections.addAll(result, additionalElements);
      return result;
   }

   /**
    * A view, not a copy: reads and writes go through to the given list.
    */
   public static <T> List<T> reversed(List<T> list) {
      return new CollectionUtil.ReversedList<>(list);
   }

   private static final class ReversedList<T> extends AbstractList<T> {
      private final List<T> list;

      ReversedList(List<T> list) {
         this.list = Objects.requireNonNull(list);
      }

      public T get(int index) {
         return this.list.get(this.list.size() - 1 - index);
      }

      public int size() {
         return this.list.size();
      }

      public T set(int index, T element) {
         return this.list.set(this.list.size() - 1 - index, element);
      }

      /**
       * Inserting before view position index means inserting after its mirror, hence size - index
       * with no -1; with size 3, add(0, x) appends x to the backing list, making it first in the
       * view.
       */
      public void add(int index, T element) {
         this.list.add(this.list.size() - index, element);
      }

      public T remove(int index) {
         return this.list.remove(this.list.size() - 1 - index);
      }
   }
}
