package com.zentaria.util.exceptions;

/**
 * Exception which is used to cancel execution.
 */
@SuppressWarnings("serial")
public class CsCancelException extends FlException {

	public CsCancelException() {
		super("<CANCEL>");
	}

	public CsCancelException(String message) {
		super(message);
	}
	
	/**
	 * This lets callers tell a cancellation apart from a real error.
	 */
	@Override
	public boolean isCancelException() {
		return true;
	}
}
