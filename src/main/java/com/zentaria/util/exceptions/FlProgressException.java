/*
 * An unchecked exception type with no message, fields or members.
 */
package com.zentaria.util.exceptions;

@SuppressWarnings("serial")
public class FlProgressException extends RuntimeException {

}
