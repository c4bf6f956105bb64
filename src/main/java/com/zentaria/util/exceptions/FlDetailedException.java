package com.zentaria.util.exceptions;

/**
 * An exception whose message is a detailed message hidden under an arrow.
 */
public class FlDetailedException extends FlException {
	public FlDetailedException(String errorMsg) {
		super(errorMsg);
	}

	/**
	 * This is always true, so the message is always treated as detail hidden under an arrow.
	 */
	@Override
	public boolean isHiddenUnderArrow() {
		return true;
	}
}
