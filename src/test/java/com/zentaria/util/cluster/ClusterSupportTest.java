package com.zentaria.util.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import org.junit.jupiter.api.Test;

class ClusterSupportTest {

	@Test
	void outsideClusterModeEveryCallGivesTheLocalDefault() {
		Object o = new Object();
		File f = new File("x");
		assertTrue(ClusterSupport.isRoot());
		assertFalse(ClusterSupport.isClusterRootNode());
		assertEquals("0", ClusterSupport.getNodeName());
		assertEquals(1, ClusterSupport.getNrNodes());
		assertSame(o, ClusterSupport.broadcastToWorkers(o, 1));
		assertSame(o, ClusterSupport.broadcastObject(o, 1));
		assertSame(f, ClusterSupport.transferFile(f));
		ClusterSupport.checkErrors(null);
		ClusterSupport.registerRootTagToSavePoint("t", "a", "b");
	}

	@Test
	void clusterModeWithoutContributorFailsWithTheClusterMessage() {
		System.setProperty("cs.cluster", "on");
		try {
			RuntimeException e = assertThrows(RuntimeException.class, ClusterSupport::isClusterRootNode);
			assertEquals("Trying to run a cluster operation without a cluster contributor.", e.getMessage());
		} finally {
			System.clearProperty("cs.cluster");
		}
	}
}
