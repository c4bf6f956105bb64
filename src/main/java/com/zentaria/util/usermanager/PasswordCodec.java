/*
 * Turns a password into its stored encoded form; PasswordHasher.create() supplies the shared
 * default.
 */
package com.zentaria.util.usermanager;

import com.zentaria.util.usermanager.impl.PasswordHasher;

/**
 * Generic interface for password encoding
 *
 */
public interface PasswordCodec {
	
	public static final PasswordCodec DEFAULT_CODEC = PasswordHasher.create();

	public char[] encode(char[] password);
}
