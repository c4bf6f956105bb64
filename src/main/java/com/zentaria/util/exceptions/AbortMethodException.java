/*
 * Error subclass, so catch (Exception) blocks do not catch it; it carries three flags set once at
 * construction.
 */
package com.zentaria.util.exceptions;

/** 
 * An error for indicating that a method must be aborted. 
 */
public class AbortMethodException extends Error {
	private final boolean noErrorDialog, abortSuspended, abortSuspendedShowMsg;
	
	public AbortMethodException(String s) {
		// Sets every flag to false.
		this(s, false, false, false);
	}
	
	/**
	 * Arguments map in order to the three is... getters.
	 */
	public AbortMethodException(String s, boolean noError, boolean suspend, boolean suspendShowMsg) {
		super(s);
		this.noErrorDialog = noError;
		this.abortSuspended = suspend;
		this.abortSuspendedShowMsg = suspendShowMsg;
	}

	
	public boolean isNoErrorDialog() { return this.noErrorDialog; }
	public boolean isAbortSuspended() { return this.abortSuspended; }
	public boolean isAbortSuspendedShowMsg() { return this.abortSuspendedShowMsg; }
}
