/*
 * Checks which user manager the store hands out for the password and server properties, that a
 * minus-prefixed role removes a role, and that the file manager keeps users, roles and groups in
 * owner-only files.
 */
package com.zentaria.util.usermanager;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserStoreTest {

	@TempDir
	Path settings;

	@AfterEach
	void reset() {
		// Each test resets password storage and clears the properties the store choice reads.
		UserStore.setPasswordStorage(true);
		for (String key : new String[] { "cs.passwd", "cs.appserver", "cs.primaryserveruri" }) {
			System.clearProperty(key);
		}
	}

	@Test
	void storeFollowsTheProperties() {
		System.setProperty("cs.passwd", "nostore");
		assertEquals(UserStore.class, UserStore.getInstance().getClass());
		UserStore.setPasswordStorage(false);
		System.setProperty("cs.appserver", "on");
		System.setProperty("cs.primaryserveruri", "https://127.0.0.1:2036");
		// With password storage off and an application server with a primary URI, the store is
		// read-only.
		assertEquals(ReadOnlyUserManager.class, UserStore.getInstance().getClass());
	}

	@Test
	void minusRoleCancelsTheRole() {
		UserStore store = new UserStore();
		store.addRoles("u", new String[] { "a", "b" });
		// -a removes a granted role; -c, never granted, leaves nothing.
		store.addRoles("u", new String[] { "-a", "-c" });
		assertEquals(Set.of("b"), store.getRoles("u"));
	}

	@Test
	void fileStoreKeepsUsersRolesAndGroupsInOwnerOnlyFiles() throws Exception {
		FileUserManager users = new FileUserManager(settings.toString(), true);
		// The = in the password checks that it survives the properties file unchanged.
		users.addUser("u", "p=w".toCharArray());
		users.addRoles("u", new String[] { "team" });
		users.addUserToGroup("m", "team");

		FileUserManager again = new FileUserManager(settings.toString(), true);
		assertArrayEquals("p=w".toCharArray(), again.getPassword("u"));
		assertEquals(Set.of("team"), again.getRoles("u"));
		assertTrue(again.isModeratorOf("m", "u"));
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(settings.resolve("login.properties"))));
	}
}
