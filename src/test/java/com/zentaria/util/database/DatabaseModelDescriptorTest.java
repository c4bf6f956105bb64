/*
 * Round-trips a database model descriptor and a database file descriptor through their URIs, and
 * checks that no field, label or file name is lost on the way. The database label holds '&', '='
 * and spaces, and the file name a space, so the round trip covers characters that have special
 * meaning in URIs.
 */
package com.zentaria.util.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class DatabaseModelDescriptorTest {

	@Test
	void modelAndFileReferencesRoundTripThroughTheirUris() {
		DatabaseSource db = new DatabaseSource(UUID.randomUUID(), "R&D = lab");
		DatabaseModelDescriptor model = new DatabaseModelDescriptor(db, UUID.randomUUID(), null, UUID.randomUUID(), null,
				UUID.randomUUID(), DatabaseEntityWorkflowType.NORMAL, DatabaseEntityVersionType.APPLICATION, "v 1",
				Instant.ofEpochMilli(1000), "me", null, true);
		String uri = model.toUri().toString();
		assertTrue(DatabaseModelDescriptor.isDatabaseModelUri(uri), uri);
		DatabaseModelDescriptor back = DatabaseModelDescriptor.fromUri(model.toUri());
		// Comparing the key-value arrays covers every field of the descriptor, including the null
		// ones, the workflow and version types and the timestamp.
		assertArrayEquals(model.toKeyValueArray(), back.toKeyValueArray());
		// The icon is chosen from the read-back descriptor, so the APPLICATION version type must
		// survive the round trip.
		assertEquals(DatabaseIcons.APPLICATION_ICON, DatabaseIcons.getIconFor(back));

		DatabaseFileDescriptor file = DatabaseFileDescriptor.createNew(db, UUID.randomUUID(), null, UUID.randomUUID(),
				DatabaseEntityVersionType.FILE, "t", new String[] { "dir", "a b.txt" });
		DatabaseFileDescriptor fileBack = DatabaseFileDescriptor.fromUri(file.toUri().toString());
		// Comparing the two URI strings shows that the path parts "dir" and "a b.txt" encode the
		// same way after a parse and a rewrite.
		assertEquals(file.toUri().toString(), fileBack.toUri().toString());
		assertEquals("a b.txt", fileBack.getFileName());
		assertEquals("R&D = lab", fileBack.getDescriptor().getLabel());
	}
}
