/*
 * Checks the migration registry, a singleton that maps old feature names and property values to
 * new ones. Built-in migrators take effect only after applyPendingMigrators. The test then adds
 * its own migrators and reads and writes through a proxy FeatureNode whose set calls land in a
 * plain map.
 */
package com.zentaria.util.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentaria.util.api.ApiMigrationRegistry.Migration;
import com.zentaria.util.api.IApiMigrator.ModelFeature;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ApiMigrationRegistryTest {

	@Test
	void mapsOldNamesAndValuesToNew() {
		// Starting from a fresh singleton means the first lookup still sees the name unmigrated.
		ApiMigrationRegistry.reset();
		ApiMigrationRegistry r = ApiMigrationRegistry.getInstance();
		assertEquals("SolidMechanics", r.nameLookup(ModelFeature.PHYSICS, "SolidMechanics"));
		r.applyPendingMigrators();
		assertEquals("_Coded_SolidMechanics", r.nameLookup(ModelFeature.PHYSICS, "SolidMechanics"));
		r.addMigrators(new IApiMigrator[] { () -> new Migration[] {
				new Migration(ModelFeature.PHYSICSFEATURE, ModelFeature.PHYSICS, new String[] { "Wall" }, "bc")
						.withGroup("boundary").addStringPair("slip", "noslip"),
				new Migration(ModelFeature.PHYSICSFEATURE, ModelFeature.PHYSICS, new String[] { "Old" }, "p")
						.withSelection(new MatrixPropertyAccessor(new String[][] { { "1" }, { "2" } })),
				new Migration(ModelFeature.MESHFEATURE, "size").addIntPair(1, 10).addIntDefault(0),
				new Migration(ModelFeature.SOLVERFEATURE, "n", "s").withGroup("a").withIndex(0),
				new Migration(ModelFeature.SOLVERFEATURE, "n", "s").withGroup("b").withIndex(1) } });
		Map<String, Object> props = new HashMap<>();
		// The proxy handles only set, storing the name and value in props, and returns null for
		// every other call. This way the map shows exactly what setValue wrote.
		FeatureNode node = (FeatureNode) Proxy.newProxyInstance(FeatureNode.class.getClassLoader(),
				new Class<?>[] { FeatureNode.class }, (p, m, a) -> m.getName().equals("set") ? props.put((String) a[0], a[1]) : null);
		// The Wall migration renames bc to the group boundary and maps slip to noslip, so props
		// ends with that single pair.
		assertTrue(r.setValue(node, ModelFeature.PHYSICSFEATURE, ModelFeature.PHYSICS, "Wall", "bc", "slip"));
		assertEquals(Map.of("boundary", "noslip"), props);
		assertArrayEquals(new String[] { "1", "2" }, r.getStringArray(node, ModelFeature.PHYSICSFEATURE, ModelFeature.PHYSICS, "Old", "p"));
		assertEquals("1,2", r.getString(node, ModelFeature.PHYSICSFEATURE, ModelFeature.PHYSICS, "Old", "p"));
		// The int pair maps 1 to 10, and an unlisted value such as 5 falls back to the int default
		// 0.
		assertEquals(10, r.getInt(ModelFeature.MESHFEATURE, "size", 1, -1, false));
		assertEquals(0, r.getInt(ModelFeature.MESHFEATURE, "size", 5, -1, false));
		// Both solver migrations share feature n and property s and differ only in index, so index
		// 1 picks group b.
		assertEquals("b", r.getString(ModelFeature.SOLVERFEATURE, new String[] { "n" }, "s", 1, false));
	}
}
