/*
 * Exercises the package's collection helpers on small literal inputs, covering order, lookups kept
 * in step with contents, and live views. Each test builds a structure, mutates it and compares it
 * with the expected contents.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	@Test
	void bitSetWithNegativeMinimumRoundTripsThroughStream() throws Exception {
		// The range starts at -3, so negative indices are stored. The copy read back from the
		// stream must equal the original.
		CsBitSet bits = new CsBitSet(-3, 5);
		bits.set(new int[] {-3, 0, 4});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bits.write(new DataOutputStream(out));
		CsBitSet read = new CsBitSet(-3, 5);
		read.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
		assertArrayEquals(new int[] {-3, 0, 4}, read.toArray());
		assertEquals(bits, read);
		// Of -2 to 4 only 0 and 4 are set, so the unset indices come back in ascending order.
		assertArrayEquals(new int[] {-2, -1, 1, 2, 3}, read.complementIndicesFrom(-2));
	}

	@Test
	void listsKeepOrder() {
		DoubleList d = new DoubleList(new double[] {1, 3});
		d.add(1, 2);
		assertArrayEquals(new double[] {1, 2, 3}, d.toArray());
		FlStringList s = new FlStringList("b", "a");
		s.add(0, "c");
		s.sort();
		assertArrayEquals(new String[] {"a", "b", "c"}, s.toArray());
		FlHashMap<String, Integer> m = new FlHashMap<>();
		m.put("z", 1);
		m.put("a", 2);
		// renameKey keeps the key's position, so y stays ahead of a and valueAt(1) still gives a's
		// value.
		m.renameKey("z", "y");
		assertArrayEquals(new String[] {"y", "a"}, m.getKeyStrings(false));
		assertEquals(2, m.valueAt(1));
	}

	@Test
	void renameKeyOntoExistingKeyKeepsOrderAndMapInStep() {
		FlHashMap<String, Integer> m = new FlHashMap<>();
		m.put("z", 1);
		m.put("a", 2);
		// Renaming a onto the existing z leaves the single key z holding a's value 2. The key list
		// and the value collection stay the same size.
		m.renameKey("a", "z");
		assertArrayEquals(new String[] {"z"}, m.getKeyStrings(false));
		assertEquals(Arrays.asList(2), new ArrayList<>(m.values()));
	}

	@Test
	void uniqueListKeepsItsLookupInStepWithTheList() {
		CsUniqueList<String> l = new CsUniqueList<>();
		l.addAll(Arrays.asList("a", "b", "c", "d"));
		// Each removal path (removeIf, set and a subList clear) must also drop the element from
		// the lookup, which the contains checks prove.
		l.removeIf("a"::equals);
		l.set(0, "x");
		l.subList(1, 2).clear();
		assertEquals(Arrays.asList("x", "d"), l);
		assertFalse(l.contains("a") || l.contains("b") || l.contains("c"));
		l.set(0, "d");
		l.replaceAll(s -> s.equals("d") ? "b" : "c");
		assertEquals(Arrays.asList("c", "b"), l);
		// add returns false for an element already present, here c.
		assertTrue(l.add("a") && l.contains("b") && !l.contains("d") && !l.add("c"));
	}

	@Test
	void orderedPropertiesEnumerateTheKeysTheyHoldInInsertionOrder() {
		OrderedProperties p = new OrderedProperties();
		p.setProperty("a", "1");
		// clear comes first to show that keys() lists only keys added afterwards, in insertion
		// order. merge appends a, and the conditional remove drops b.
		p.clear();
		p.putIfAbsent("c", "1");
		p.putAll(new TreeMap<>(Map.of("b", "2", "z", "3")));
		p.merge("a", "1", (x, y) -> y);
		p.remove("b", "2");
		assertEquals(Arrays.asList("c", "z", "a"), Collections.list(p.keys()));
	}

	@Test
	void chainedCollectionIsLiveViewOverParts() {
		List<String> first = new ArrayList<>(Arrays.asList("a"));
		ChainedCollection<String> c = new ChainedCollection<>(first, new ArrayList<>(Arrays.asList("b", "c")));
		// A later add to the first part shows in the view, and add on the chain appends to its
		// last part, giving five elements.
		first.add("x");
		c.add("d");
		assertEquals(5, c.size());
		assertEquals(Arrays.asList("a", "x", "b", "c", "d"), new ArrayList<>(c));
	}

	@Test
	void chainedCollectionOfItemsTakesAnAdd() {
		// Built from single items, the chain must still accept an add at its end.
		ChainedCollection<String> c = new ChainedCollection<>("a", "b");
		c.add("c");
		assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<>(c));
	}

	@Test
	void twoKeyTableIteratesPairs() {
		TwoKeyTable<String, Integer, String> t = new TwoKeyTable<>();
		t.put("a", 1, "a1");
		t.put("a", 2, "a2");
		t.put("b", 1, "b1");
		// remove2 deletes one pair. pairs then yields the rest in insertion order, and size counts
		// pairs, not rows.
		t.remove2("b", 1);
		List<Pair2<String, Integer>> pairs = new ArrayList<>();
		t.pairs().forEach(pairs::add);
		assertEquals(Arrays.asList(new Pair2<>("a", 1), new Pair2<>("a", 2)), pairs);
		assertEquals(2, t.size());
	}

	@Test
	void twoKeyTableMergeIntoNewRowReturnsValue() {
		TwoKeyTable<String, Integer, String> t = new TwoKeyTable<>();
		// Merging into an empty cell stores the value as given, and the next merge joins old and
		// new with the function: x then y.
		assertEquals("x", t.merge("a", 1, "x", String::concat));
		assertEquals("xy", t.merge("a", 1, "y", String::concat));
	}

	@Test
	void setOperationsTakeElementsWithoutNaturalOrder() {
		// Lists have no natural order, so union and difference must work by equality alone.
		Set<List<Integer>> a = new HashSet<>(Arrays.asList(List.of(1), List.of(2)));
		Set<List<Integer>> b = new HashSet<>(Arrays.asList(List.of(2), List.of(3)));
		assertEquals(new HashSet<>(Arrays.asList(List.of(1), List.of(2), List.of(3))), SetOperations.union(a, b));
		assertEquals(Set.of(List.of(1)), SetOperations.difference(a, b));
	}

	@Test
	void wildcardPathAndNaturalOrder() {
		assertTrue(new WildcardPattern("x@", "[0-9]+").matches("x12"));
		// A UNC path splits into the host-and-share prefix and the rest. C:foo has a drive but no
		// root, so it is drive relative.
		PathString unc = PathParser.parse("\\\\host\\share\\dir");
		assertEquals("\\\\host\\share\\", unc.getPrefix());
		assertEquals("dir", unc.getPath());
		assertEquals(PathString.PathType.DRIVE_RELATIVE, PathParser.parse("C:foo").getType());
		// Digit runs compare as numbers, so z2 sorts before z10.
		TreeSet<String> sorted = new TreeSet<>(new NaturalOrderComparator<String>(String::compareTo));
		sorted.addAll(Arrays.asList("z10", "z2", "a"));
		assertEquals("[a, z2, z10]", sorted.toString());
	}
}
