/*
 * Single-method interface whose execute may throw FlException, so a lambda can run code that
 * throws that exception.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;

public interface ThrowingTask {
	void execute() throws FlException;
}
