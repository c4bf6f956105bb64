package com.zentaria.util.exceptions;

import com.zentaria.util.classes.FlStringList;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class PhysicsAPIException extends FlException {
  private boolean fatal;


  /** @param msg a message describing this exception. */
  public PhysicsAPIException(String msg) {
    super(msg);
  }

  /**
   * @param msg a message describing this exception.
   * @param cause a other Throwable associated with this one. */
  public PhysicsAPIException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * @param cause a other Throwable associated with this one. */
  public PhysicsAPIException(Throwable cause) {
    super(cause);
  }

  /**
   * Mark this exception as fatal, meaning that it should be treated as fatal.
   * @return this exception
   */
  public PhysicsAPIException markAsFatal() {
    this.fatal = true;
    return this;
  }

  /**
   * Returns true if this exception has been marked as fatal, see {@link #markAsFatal()}.
   */
  public boolean isFatal() {
    return fatal;
  }

  /**
   * Must stay public so FlException.decodeException can recreate this type by reflection.
   */
  public PhysicsAPIException(String[][][][] decodeException, Throwable cause) {
    super(decodeException, cause);
  }

  /**
   * @param msg global warning message describing the main cause of this exception.
   * @param otherExceptions a varargs list with PhysicsAPIExceptions that constitute the full description. */
  public PhysicsAPIException(String msg, PhysicsAPIException... otherExceptions) {
    super(msg);
    // Copies every message and parameter list of each given exception, in order, after msg. Their
    // causes and traces are not kept. Each exception's parameter list must be at least as long as
    // its messages.
    for (PhysicsAPIException ex : otherExceptions) {
      FlStringList msgs2 = ex.getMessages();
      ArrayList<String[][]> params2 = ex.getParameterPairs();
      for (int i = 0; i < msgs2.size(); i++) {
        appendMessage(msgs2.get(i), params2.get(i));
      }
    }
  }


  @Override
  public FlException addParameterPair(final String key, final String value) {
    // A null value throws NullPointerException here.
    if (value.contains("\n")) {
      // Indent all lines of this multiline error value.
      super.addParameterPair(key, ("\n" + value).replace("\n", "\n       "));
    } else {
      super.addParameterPair(key, value);
    }

    return this;
  }
}
