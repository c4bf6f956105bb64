package com.zentaria.util.usermanager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A login database of usernames with encoded passwords, plus roles per user.
 */
public interface UserManager {
	
    public static final String GUEST_GROUP = "ZentariaServerGuest";
	public static final String USER_GROUP = "ZentariaServerUser";
	public static final String POWER_USER_GROUP = "ZentariaServerPowerUser";
	public static final String ADMIN_GROUP = "ZentariaServerAdministrator";
	/**
	 * The four built-in group names, held in a mutable HashSet shared by every user of this
	 * interface.
	 */
	public static final Set<String> GROUP_NAMES = new HashSet<String>(Arrays.asList(
			GUEST_GROUP, USER_GROUP, POWER_USER_GROUP, ADMIN_GROUP));

    public static final String ALL_GROUPS_KEY = "__allgroups__";

	/**
	 * Add user
	 * Adds a user to the login database.
	 * @param username user
	 * @param password password
	 */
	public void addUser(String username, char[] password);

	/**
	 * Remove user
	 * Removes a user from the login database.
	 * @param username
	 */
	public void removeUser(String username);

	/**
	 * Get all usernames
	 * Gets all the usernames in the login database.
	 * @return set of usernames
	 */
	public Set<String> getUserNames();

	/**
	 * Get encoded password
	 * Gets the encoded password for username
	 * @param username 
	 * @return encoded password for username
	 */
	public char[] getPassword(String username);

	/**
	 * Clear users and roles
	 * Clears all users and roles
	 */
	public void clear();

	/**
	 * Get roles
	 * Gets all the roles for a requested user
	 * @param username 
	 * @return set of roles
	 */
	Set<String> getRoles(String username);

	/**
	 * Add roles
	 * Adds a list of roles to a requested user
	 * @param username
	 * @param roles 
	 */
	public void addRoles(String username, String[] roles);
}
