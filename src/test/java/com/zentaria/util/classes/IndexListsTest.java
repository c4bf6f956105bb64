/*
 * Covers three index helpers. KeyedList keeps a key-to-index map in step with inserts and
 * removals, including items with null keys. IntList sorts and returns the permutation it applied.
 * TensorIndexIterator walks every index tuple of a given shape.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IndexListsTest {

	/**
	 * A minimal element whose list key is simply its record component, and a null key is allowed.
	 */
	record Item(String key) implements KeyedList.Keyed<String> {
		public String getListMapKey() {
			return key;
		}
	}

	@Test
	void keyedListInsertShiftsKeyIndex() {
		KeyedList<String, Item> list = new KeyedList<>();
		list.add(new Item("a"));
		list.add(new Item("b"));
		assertEquals(1, list.indexOfKey("b"));
		// Inserting at position 0 must shift the indexed positions of a and b up by one.
		list.add(0, new Item("c"));
		assertEquals(0, list.indexOfKey("c"));
		assertEquals(1, list.indexOfKey("a"));
		assertEquals("b", list.removeKey("b").key());
		assertEquals(2, list.size());
	}

	@Test
	void keyedListRemovingNullKeyShiftsKeyIndex() {
		KeyedList<String, Item> list = new KeyedList<>();
		// Two null-keyed items sit before the keyed ones, so removing them must move b's indexed
		// position from 3 down to 1.
		Item none = new Item(null), other = new Item(null);
		list.add(none);
		list.add(other);
		list.add(new Item("a"));
		list.add(new Item("b"));
		assertEquals(3, list.indexOfKey("b"));
		list.remove(0);
		assertTrue(list.remove(other));
		assertEquals("b", list.get("b").key());
		assertEquals(1, list.indexOfKey("b"));
	}

	@Test
	void intListSortReturnsPermutation() {
		IntList l = new IntList(new int[] {30, 10, 20});
		// The permutation gives each sorted slot's old index: 10 was at 1, 20 at 2 and 30 at 0.
		assertArrayEquals(new int[] {1, 2, 0}, l.sort());
		assertArrayEquals(new int[] {10, 20, 30}, l.toArray());
	}

	@Test
	void tensorIndexIteratorRunsLastIndexFastest() {
		List<String> seen = new ArrayList<>();
		// For shape {2, 2} the last index changes fastest, giving 00, 01, 10, 11.
		for (int[] i : new TensorIndexIterator(new int[] {2, 2}))
			seen.add(i[0] + "" + i[1]);
		assertEquals(List.of("00", "01", "10", "11"), seen);
	}
}
