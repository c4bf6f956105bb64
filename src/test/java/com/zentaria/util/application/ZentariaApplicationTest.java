package com.zentaria.util.application;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class ZentariaApplicationTest {

	@Test
	void stopHelpAndVersionWithoutAStartedModeDoNothing() {
		// The service mode and a failed start return before a startup application is chosen.
		ZentariaApplication app = new ZentariaApplication();
		assertDoesNotThrow(() -> {
			app.doStop();
			app.doDisplayHelp(new StringWriter());
			app.doDisplayVersion(new StringWriter());
		});
	}
}
