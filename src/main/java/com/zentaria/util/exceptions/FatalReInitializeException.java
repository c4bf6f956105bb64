/*
 * Re-initialize error whose only public constructor takes a message and the current exception; the
 * other three are private, so only this class can call them.
 */
package com.zentaria.util.exceptions;

/**
 * A suppressable re-initialize exception.
 */
public class FatalReInitializeException extends SuppressableException {
	/**
	 * Both arguments pass straight to SuppressableException.
	 */
	public FatalReInitializeException(String errorMsg, Throwable currentExcept) {
		super(errorMsg, currentExcept);
	}

	private FatalReInitializeException(String errorMsg) {
		super(errorMsg);
	}
	
	private FatalReInitializeException(String[][][][] messagesGroupedByCategory, Throwable cause) {
		super(messagesGroupedByCategory,cause);
	}
	
	private FatalReInitializeException(Throwable currentExcept) {
		super(currentExcept);
	}
}
