/*
 * Checks that the save location made for a URI takes its kind from the scheme: a file path, http,
 * dbmodel, svncli or a jar URL, and that a null URI gets the default name or a name from the
 * supplier.
 */
package com.zentaria.util.location;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.location.IModelSaveLocation.LocationType;
import java.io.File;
import org.junit.jupiter.api.Test;

class SaveLocationFactoryTest {

	@Test
	void picksTheLocationKindFromTheUri() {
		assertEquals("Untitled.mph", SaveLocationFactory.create(null).getName());
		assertEquals("m", SaveLocationFactory.create(null, () -> "m").getName());
		assertEquals(LocationType.MPHFILE, SaveLocationFactory.create(CsURI.fromFile("m.mph")).getType());
		// The expected directory goes through File so that its separator matches the platform.
		assertEquals(new File("/models").getPath(), SaveLocationFactory.create(CsURI.fromFile("/models/heat sink.mph")).getDirectory());
		IModelSaveLocation http = SaveLocationFactory.create(CsURI.parse("https://host/models/a%20b.mph"));
		assertEquals(LocationType.HTTP, http.getType());
		// The name is the last path segment with %20 decoded to a space.
		assertEquals("a b.mph", http.getName());
		assertEquals(LocationType.DATABASE, SaveLocationFactory.create(CsURI.parse("dbmodel:///?modelKey=1")).getType());
		assertEquals(LocationType.SVNCLI, SaveLocationFactory.create(CsURI.parse("svncli://repo/m.mph")).getType());
		assertEquals(LocationType.PLUGIN, SaveLocationFactory.create(CsURI.parse("jar:file:/x.jar!/m.mph")).getType());
	}
}
