/*
 * Exposes a single user, named by the cs.user property, whose password comes from a static field.
 * Every method that would change users or roles, and getRoles as well, throws a RuntimeException
 * with the message Not_allowed.
 */
package com.zentaria.util.usermanager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ReadOnlyUserManager implements UserManager {

	private static volatile String passwordHash;

	@Override
	public void addUser(String username, char[] password) {
		throw new RuntimeException("Not_allowed");
	}

	@Override
	public void removeUser(String username) {
		throw new RuntimeException("Not_allowed");
	}

	@Override
	public Set<String> getUserNames() {
		// With cs.user unset, the set contains one null element.
		return new HashSet<String>(Arrays.asList(System.getProperty("cs.user")));
	}

	@Override
	public char[] getPassword(String username) {
		// The username argument is ignored, so any name gets the same stored hash.
		if (System.getProperty("cs.user") != null) {
			return passwordHash.toCharArray();
		} else {
			throw new RuntimeException("Not_allowed");
		}
	}

	@Override
	public void clear() {
		throw new RuntimeException("Not_allowed");
	}

	@Override
	public Set<String> getRoles(String username) {
		throw new RuntimeException("Not_allowed");
	}

	@Override
	public void addRoles(String username, String[] roles) {
		throw new RuntimeException("Not_allowed");
	}
}
