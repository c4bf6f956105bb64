package com.zentaria.util.thinclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zentaria.util.exceptions.FlException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThinClientLauncherTest {

	private final String root = System.getProperty("cs.root");

	@AfterEach
	void restoreProperties() {
		if (root == null)
			System.clearProperty("cs.root");
		else
			System.setProperty("cs.root", root);
		System.clearProperty("cs.classpathadd");
		System.clearProperty("cs.jreroot");
	}

	@Test
	void runsTheClassInAChildJvmAndFailsWhenItExitsNonZero() {
		// src/install holds bin/zentariaclientpath.txt and no plug-ins.
		System.setProperty("cs.root", "src/install");
		System.setProperty("cs.classpathadd", "target/test-classes");
		System.setProperty("cs.jreroot", System.getProperty("java.home"));
		ThinClientLauncher.launch(new String[] {ExitStatus.class.getName(), "0"}, true);
		FlException e = assertThrows(FlException.class,
				() -> ThinClientLauncher.launch(new String[] {ExitStatus.class.getName(), "3"}, true));
		assertEquals("Program_did_not_exit_normally", e.getMessages().get(0));
	}
}
