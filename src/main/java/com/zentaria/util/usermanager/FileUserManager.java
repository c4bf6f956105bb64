/*
 * Stores users in three properties-style text files: login entries directly in the settings
 * directory, and role and moderated-group entries under its service subdirectory. The constructor
 * and ensureLoaded read all three files into the inherited passwords, roles and groups maps. Each
 * synchronized mutator first calls the superclass, then rewrites the file or files whose map it
 * touched. Every write goes through prepareFile, which creates the file if needed and restricts
 * its permissions. Read and write IOExceptions are swallowed, so a failed save leaves memory and
 * disk differing.
 */
package com.zentaria.util.usermanager;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUserManager extends UserStore implements UserManager {

	private final static String LOGIN_FILE_NAME = "login.properties";
	private String loginFilePath = null;

	private final static String ROLES_FILE_NAME = "roles.properties";
	private String rolesFilePath = null;

	private final static String MODERATED_GROUPS_FILE_NAME = "moderated-groups.properties";
	private final String moderatedGroupsFilePath;

	/**
	 * When false, loadUsers keeps only the first login entry it reads.
	 */
	private final boolean allowMultipleUsers;

	public FileUserManager(boolean allowMultipleUsersIn) {
		this(SystemUtil.getSettingsDirName(), allowMultipleUsersIn);
	}

	public FileUserManager(String settingsDir, boolean allowMultipleUsersIn) {
		// For example, settingsDir "settings" gives settings/login.properties,
		// settings/service/roles.properties and settings/service/moderated-groups.properties.
		loginFilePath = settingsDir + File.separator + LOGIN_FILE_NAME;
		String filePath = settingsDir + File.separator + "service" + File.separator;
		rolesFilePath = filePath + ROLES_FILE_NAME;
		moderatedGroupsFilePath = filePath + MODERATED_GROUPS_FILE_NAME;
        allowMultipleUsers = allowMultipleUsersIn;
		loadAll();
	}

	private void loadAll() {
		loadUsers();
		loadRoles();
		loadModeratedGroups();
	}

	@Override
	public synchronized void addUser(String username, char[] password) {
        super.addUser(username, password);
		saveUsers();
	}

    @Override
    public synchronized void addRoles(String username, String[] roles) {
        super.addRoles(username, roles);
        saveRoles();
    }

    @Override
	public synchronized void removeUser(String username) {
        // Removing a user can touch all three maps, so all three files are rewritten.
        super.removeUser(username);
		saveUsers();
		saveRoles();
		saveModeratedGroups();
	}

	@Override
	public char[] getPassword(String username) {
        return passwords.get(username);
	}

	@Override
	public synchronized void clear() {
        super.clear();
        saveUsers();
        saveRoles();
        saveModeratedGroups();
	}

	@Override
	protected void ensureLoaded() {
		loadAll();
	}

	private void loadUsers() {
		File file = new File(loginFilePath);
		if (file.exists()) {
			try {
				// Read props from file
				String[] props = FlFileUtil.readLines(file);
				for (String prop : props) {
					if (!prop.startsWith("#")) {
						int ix = prop.indexOf('=');
						if (ix >= 0) {
							String username = prop.substring(0, ix);
							// The key ends at the first '='. In the value, each backslash is
							// dropped and the character after it is kept, which undoes the
							// escaping done by saveUsers. For example, the stored text a\=b\\c
							// yields the password a=b\c.
							String password = prop.substring(ix + 1).replaceAll("\\\\(.)", "$1");
                            // Single-user mode accepts an entry only while the map is empty, so
                            // the first line wins and later ones are logged and dropped.
                            if (passwords.isEmpty() || allowMultipleUsers) {
                                passwords.put(username, password.toCharArray());
                            } else {
                                FlLogger.warning("Ignored additional user '" + username + "' when loading '" + loginFilePath + "'.");
                            }
						}
					}
				}
			} catch (IOException e) {
				// ignored
			}
		}
	}

	private void loadRoles() {
		getOrCreateEntry(rolesFilePath, this.roles);
	}

    private synchronized void saveUsers() {
        // Save properties
        final File file = new File(loginFilePath);
        prepareFile(file);

        try {
            List<String> buffer = new ArrayList<String>();
            // Loaders skip lines starting with '#', so this dated header is never read back as a
            // user.
            buffer.add("#User database " + new Date(System.currentTimeMillis()));
            for (Map.Entry<String,char[]> entry: passwords.entrySet()) {
                String username = entry.getKey();
                // Backslashes are doubled before '=' is escaped. In the other order, the backslash
                // added before '=' would itself be doubled, and loading would no longer restore
                // the password. Example: a=b\c is written as a\=b\\c.
                String passwd = new String(entry.getValue()).replaceAll("\\\\", "\\\\\\\\").replaceAll("=", "\\\\=");
                buffer.add(username + "=" + passwd);
            }
            FlFileUtil.writeLines(file, buffer.toArray(new String[buffer.size()]));
        } catch (IOException e) {
            // ignored
        }
    }

    @Override
    public synchronized void setGroups(String username, Set<String> groupIds) {
        super.setGroups(username, groupIds);
        saveModeratedGroups();
    }

    private void saveRoles() {
        saveMap(rolesFilePath, "#User role database ", this.roles);
    }

	private void loadModeratedGroups() {
		getOrCreateEntry(moderatedGroupsFilePath, this.groups);
	}

	private void saveModeratedGroups() {
		saveMap(moderatedGroupsFilePath, "#User moderated groups database ", this.groups);
	}

    /**
     * Reads key=value lines into the map, adding to or replacing existing entries; a missing or
     * unreadable file leaves the map unchanged.
     */
    private static void getOrCreateEntry(String path, final Map<String, String[]> map) {
        File file = new File(path);
		if (file.exists()) {
			try {
				// Read props from file
				String[] props = FlFileUtil.readLines(file);
				for (String prop : props) {
                    if (!prop.startsWith("#")) {
                        int ix = prop.indexOf('=');
                        if (ix >= 0) {
                            String username = prop.substring(0, ix);
                            // Values are trimmed and split on ';', so admin;user gives two
                            // entries, while an empty value gives one empty string.
                            String roleStr = prop.substring(ix + 1).trim();
                            String[] roles = roleStr.split(";");
                            // The key text null becomes a null key, matching how saveMap writes a
                            // null key through string concatenation.
                            map.put(username.equals("null") ? null : username, roles);
                        }
                    }
                }
			} catch (IOException e) {
				// ignored
			}
		}
	}



	private static void saveMap(String path, String headerComment, final Map<String, String[]> map) {
        File file = new File(path);
        prepareFile(file);

        PrintStream out = null;
        try {
            // This constructor truncates the file and encodes as UTF-8; PrintStream swallows its
            // own write errors, so only failures to open reach the catch.
            out = new PrintStream(file, "UTF-8");
            out.print(headerComment);
            out.println(new Date(System.currentTimeMillis()));
            for (Map.Entry<String,String[]> entry: map.entrySet()) {
                String group = entry.getKey();
                String users = FlStringUtil.join(entry.getValue(), ";");
                out.println(group + "=" + users);
            }
        } catch (IOException e) {
            //ignored
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private static void prepareFile(File file) {
        if (!file.exists()) {
            try {
                // A missing file is first created with a comment-only placeholder, so the
                // permission calls below have a file to act on.
                FlFileUtil.writeLines(file, new String[]{"#Temporary file"});
            } catch (Throwable e) {
                // ignored
            }
        }
        if (file.exists()) {
            /*
             * Restrict access to the owner; if that fails, fall back to
             * chmod on systems other than Windows.
             */
            try {
                // Clearing read and write for everyone and then granting them to the owner leaves
                // an owner-only file; the chmod 600 fallback runs only if one of these calls
                // throws.
                file.setReadable(false, false);
                file.setWritable(false, false);
                file.setReadable(true);
                file.setWritable(true);
            } catch (Throwable ignore) {
                if (!SystemUtil.isWindows) {
                    try {
                        Runtime.getRuntime().exec(new String[]{"chmod", "600", file.getAbsolutePath()});
                    } catch (IOException e2) {
                        // ignored
                    }
                }
            }
        }
    }

}
