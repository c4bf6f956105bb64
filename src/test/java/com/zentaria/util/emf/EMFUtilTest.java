/*
 * Checks that EMF-style paths become slash paths: a keyed step turns into its key, a dataset
 * selection into a localselection reference, and other steps lose their @.
 */
package com.zentaria.util.emf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class EMFUtilTest {

	@Test
	void translatesKeysValuesAndSortedSelections() {
		assertArrayEquals(new String[] {"/model/g1/x", "localselection:/model/d1", "/model/s/selection"},
				EMFUtil.translateEMFURIs("//@model/@geom[key='g1']/@value/x",
						"//@model/@dataset[key='d1']/@selection", "//@model/@s/@selection"));
	}
}
