package com.zentaria.util.usermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoginHandlerTest {

	@AfterEach
	void reset() {
		UserStore.setPasswordStorage(true);
		for (String key : new String[] { "cs.passwd", "cs.user", "cs.login" }) {
			System.clearProperty(key);
		}
	}

	@Test
	void namedUserReplacesTheUsersOfAnInMemoryStore() {
		UserStore.setPasswordStorage(false);
		UserManager store = UserStore.getInstance();
		store.addUser("alice", "x".toCharArray());
		System.setProperty("cs.user", "bob");
		System.setProperty("cs.login", "auto");

		new LoginHandler();
		assertEquals(Set.of("bob"), store.getUserNames());
	}
}
