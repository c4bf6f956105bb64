package com.zentaria.util.exceptions;

/**
 * Abstract generic class for exceptions that can arise from failed attempts to load model resources.
 */
public abstract class FailedModelResourceException extends FlException {
	/**
	 * The cause may be null, as FailedTempFileAccessException passes.
	 */
	public FailedModelResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
