package com.zentaria.util.exceptions;

/** Exception related to operations involving arrays, vectors or numerical computation, such as mismatching
 * dimensions. */
@SuppressWarnings("serial")
public class FlNumberException extends FlException {
  public FlNumberException(String message) {
    super(message);
  }

  /**
   * Must stay public so decodeException can recreate this type by reflection.
   */
  public FlNumberException(String[][][][] decodeException, Throwable cause) {
    super(decodeException, cause);
  }
}
