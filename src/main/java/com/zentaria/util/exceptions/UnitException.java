package com.zentaria.util.exceptions;

/**
 * Exception raised when units or dimensions of an expression do not fit.
 */
@SuppressWarnings("serial")
public class UnitException extends FlException {

	public UnitException(String message) {
		super(message);
	}
}
