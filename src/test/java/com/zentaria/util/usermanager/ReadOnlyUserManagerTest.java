package com.zentaria.util.usermanager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReadOnlyUserManagerTest {

	@AfterEach
	void clearUser() {
		System.clearProperty("cs.user");
	}

	@Test
	void handsOutTheHashItWasGivenForTheServerUser() {
		System.setProperty("cs.user", "admin");
		ReadOnlyUserManager.setPasswordHash("h4sh");
		assertArrayEquals("h4sh".toCharArray(), new ReadOnlyUserManager().getPassword("admin"));
	}
}
