package com.zentaria.util.exceptions;

/**
 * An exception that may be suppressed by the code that catches it.
 */
public class SuppressableException extends FlException {

	public SuppressableException(String msg) {
		super(msg);
	}

	public SuppressableException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public SuppressableException(Throwable cause) {
		super(cause);
	}

	protected SuppressableException(String[][][][] messagesGroupedByCategory, Throwable cause) {
		super(messagesGroupedByCategory, cause);
	}
}
