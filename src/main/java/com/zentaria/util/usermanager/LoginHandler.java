/*
 * Obtains the user store at construction and, when it holds no users or cs.user names an unknown
 * one, creates an account from console input or system properties. The cs.login property steers
 * this: never forbids prompting, auto takes the OS user name and a generated password, and on
 * forces prompting even for an installed service. Passwords are read from the console or standard
 * input, confirmed, and encoded through PasswordCodec.DEFAULT_CODEC before being stored. The
 * cs.role property optionally adds one role to the new user.
 */
package com.zentaria.util.usermanager;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;

/**
 * 
 * This class takes care of extracting the user credentials from the command line.
 *
 */
public class LoginHandler {

	/**
	 * Caps both the username loop and the password prompts.
	 */
	private int maxAttempts = 10;
	
	/**
	 * Runs while the object is being constructed, so the field is still null inside
	 * resolveUserManager and its setup branch is always entered.
	 */
	UserManager userManager = resolveUserManager();

	public UserManager resolveUserManager() {

		// Get the password store handler
		if (userManager == null) {
			UserManager userManager = UserStore.getInstance();

            Set<String> users = userManager.getUserNames();
			String userName = findUserName(userManager);
			if (users.size() == 0) {
				if (SystemUtil.isService()) {
					// Check if installation procedure has handled 
					// creation of the password file or not
					boolean manualLogin = "on".equalsIgnoreCase(System.getProperty("cs.login"));
					// An installed service whose installer already wrote the login properties file
					// gets the store back without a user being created.
					if (!manualLogin && new File(SystemUtil.getInstallLoginPropertiesPath()).exists()) {
						return userManager;
					} else {
						System.out.println("No users found. Please create an administrative user for ZENTARIA Server.");
					}
				}

				int attempts = 0;
				// Each pass counts toward maxAttempts, so with the default of 10 the eleventh pass
				// throws.
				while (userName == null || userName.length()==0) {
					if ("never".equalsIgnoreCase(System.getProperty("cs.login"))) {
						throw new FlException("Cannot_find_login_information");
					}

					if (attempts >= maxAttempts) {
						throw new FlException("Made_X_attempts_at_obtaining_username._Giving_up#"+maxAttempts);
					} 

					attempts++;

					// This is an exact, case-sensitive match, unlike the never check above.
					if ("auto".equals(System.getProperty("cs.login"))) {
						userName = System.getProperty("user.name");
					}

					if (userName == null || userName.length() == 0) {
						try {
							// promptLine returns null at end of input, which keeps the loop going
							// until maxAttempts is reached.
							String input = promptLine("Username: ");
							if (input != null) {
								input = input.trim();
							}
							userName = input;
						} catch (IOException e) {
							throw new FlException(e);
						}
					}
				}
				
				char[] password = null;
				// A generated password is used only under cs.login=auto; otherwise
				// generateAutoPassword returns null and the user is prompted.
				password = generateAutoPassword(userName);
				
				if (password == null) {
					try {
						password = promptNewPassword();
					} catch (IOException e) {
						throw new FlException(e);
					}
				}
				userManager.addUser(userName, password);

                String role = System.getProperty("cs.role", "");
				if (!"".equals(role)) {
					userManager.addRoles(userName, new String[] {role});
				}
			} else {
				// Users exist but cs.user names another: all users, roles and groups are cleared
				// and only this user is created.
				if (userName != null && !users.contains(userName)) {
					userManager.clear();
				
					char[] password = null;
					password = generateAutoPassword(userName);
					
					if (password == null) {
						try {
							password = promptNewPassword();
						} catch (IOException e) {
							throw new FlException(e);
						}
					}
					userManager.addUser(userName, password);
	
	                String role = System.getProperty("cs.role", "");
					if (!"".equals(role)) {
						userManager.addRoles(userName, new String[] {role});
					}
				}
			}
		}
		return userManager;

	}

	/**
	 * Reads a password and then a confirmation, starting over on a mismatch. Each first read,
	 * whether empty or not, counts against maxAttempts, and cs.login=never throws before any
	 * prompt.
	 */
	public char[] promptNewPassword() throws IOException {
		char[] password = null;
		char[] test = null;

		if ("never".equalsIgnoreCase(System.getProperty("cs.login"))) {
			throw new FlException("Cannot_find_login_information");
		}

		int attempts = 0;
		while (true) {
			// Make sure we have some password
			while (password == null || password.length == 0) {
				if (attempts >= maxAttempts) {
					throw new FlException("Made_X_attempts_at_obtaining_password._Giving_up#"+maxAttempts);
				}

				attempts++;
				password = readPassword("Password: ");
			}

			// Check that we match
			if (attempts > maxAttempts) {
				throw new FlException("Made_X_attempts_at_obtaining_password._Giving_up#"+maxAttempts);
			}

			test = readPassword("Confirm password: ");
			// Both arrays were already encoded by readPassword, so this compares encoded forms.
			if (Arrays.equals(password, test)) {
				return password;
			} else {
				password = null;
			}
		}
	}
	
	private char[] readPassword(String prompt) throws IOException {
		// An empty result, from no console or an empty console read, falls back to a line read
		// from System.in by PasswordReader.
		char[] password = readConsolePassword(prompt);
		if (password != null && password.length == 0) {
			password = PasswordReader.readPasswordLine(System.in, prompt);
		}
		if (password != null && password.length != 0) {
			char[] ret = PasswordCodec.DEFAULT_CODEC.encode(password);
            // The raw characters are zeroed once encoded, so the plain password does not remain in
            // this array.
            java.util.Arrays.fill(password, (char) 0 );
            return ret;
		}
		return password;
	}	

	private char[] readConsolePassword(String prompt) {
		try {
			// System.console() is called reflectively
			Method consoleM = System.class.getMethod("console");
			Object console = consoleM.invoke(null);
			if (console != null) {
				Class<?> clazz = console.getClass();
				Method readPasswordM = clazz.getMethod("readPassword");
				
				System.out.print(prompt);
				return (char[]) readPasswordM.invoke(console);
			}
		} catch (SecurityException se) {
		} catch (NoSuchMethodException nsme) {
		} catch (IllegalArgumentException iae) {
		} catch (IllegalAccessException iae) {
		} catch (InvocationTargetException ite) {
		}
		// A missing console or any reflection failure yields an empty array, which readPassword
		// treats as the signal to read from System.in.
		return new char[0];
	}
	

	/**
	 * cs.user wins even when it is not a registered name. Otherwise the first name the set's
	 * iterator gives is used, and a store that throws FlException leaves the result null.
	 */
	public String findUserName(UserManager userManager) {
        String userName = System.getProperty("cs.user");
		
		// Check if we have usernames registered
		if (userName==null) {
			try {
                Set<String> users = userManager.getUserNames();
				if (users.size()>0) {
					// Get the first
					userName = users.iterator().next();
				}
			} catch(FlException fle) {
			}
		}
		return userName;
	}	
	
	public String promptLine(String prompt) throws IOException {
		System.out.print(prompt);
		
		// Read byte by byte so that no input past this line is consumed.
		ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
		// End of input before any byte returns null, while end of input after some bytes returns
		// what was read.
		int b = System.in.read();
		if (b == -1) {
			return null;
		}
		while (b != -1 && b != '\n') {
			lineBytes.write(b);
			b = System.in.read();
		}
		// Bytes are decoded with the platform default charset; a trailing carriage return from
		// CRLF input is stripped.
		String userLine = lineBytes.toString();
		if (userLine.endsWith("\r")) {
			userLine = userLine.substring(0, userLine.length() - 1);
		}
		
		return userLine;
	}
	
	private char[] generateAutoPassword(String userName) {
		char[] password = null;
		if("auto".equals(System.getProperty("cs.login"))) {
			// The user name plus a SecureRandom long is encoded and trimmed; this code stores the
			// result without printing it.
			char[] tmp = (userName + new SecureRandom().nextLong()).toCharArray();
			password = String.valueOf(PasswordCodec.DEFAULT_CODEC.encode(tmp)).trim().toCharArray();
		}
		return password;
	}	

}
