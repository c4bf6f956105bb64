package com.zentaria.util.classes;

import java.io.IOException;

/**
 * I/O exception with a detail message.
 */
public class FlIOException extends IOException
{
  /**
   * Constructs an {@code FlIOException} with the specified detail message.
   *
   * @param message
   *        The detail message (which is saved for later retrieval
   *        by the {@link #getMessage()} method)
   */
  public FlIOException(String message)
  {
    // Only a message is kept; no cause is attached.
    super(message);
  }
}
