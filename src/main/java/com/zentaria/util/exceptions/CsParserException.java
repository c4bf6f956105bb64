/*
 * Parser error type; each constructor only forwards to FlException.
 */
package com.zentaria.util.exceptions;

/**
 * Exception raised by the parser.
 */
@SuppressWarnings("serial")
public class CsParserException extends FlException {

	public CsParserException(String message) {
		super(message);
	}

	/**
	 * Protected, so only subclasses and package code can build it from grouped messages.
	 */
	protected CsParserException(String[][][][] messagesGroupedByCategory, Throwable cause) {
		super(messagesGroupedByCategory, cause);
	}

	public CsParserException(FlException exception) {
		super(exception);
	}
}
