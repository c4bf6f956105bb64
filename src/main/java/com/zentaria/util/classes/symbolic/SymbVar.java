package com.zentaria.util.classes.symbolic;

import com.zentaria.util.exceptions.FlException;

/**
 * Hashable identifier name with a variable type, used in symbolic
 * processing.
 */
public class SymbVar {
  /** Kinds of variables */
  public enum Type {
    CONSTANT, DISCRETE, STATE, INDEPENDENT, DEPENDENT, EXTERNAL
  };

  private String name;
  private Type type;

  /**
   * Defaults to an independent variable type.
   * 
   * @param name name of variable
   */
  SymbVar(String name) {
    // Variables built without a type are INDEPENDENT.
    this(name, Type.INDEPENDENT);
  }

  /**
   * Creates a new variable with a defined type.
   * 
   * @param name name of the variable
   * @param type variable type
   */
  SymbVar(String name, Type type) {
    this.name = name;
    // The type is set through setType, so it is checked the same way as later changes. A null type
    // fails in the switch.
    this.setType(type);
  }

  /**
   *@return the name of this variable used for substitution
   */
  String getName() {
    return name;
  }

  /**
   * @return the type of this variable
   */
  Type getType() {
    return type;
  }

  /**
   * Sets the new type of the variable.
   * 
   * @param type type of variable
   * @exception FlException thrown when illegal type is used
   */
  void setType(Type type) {
    switch (type) {
    // New types need to be updated accordingly
    case CONSTANT:
    case DISCRETE:
    case STATE:
    case INDEPENDENT:
    case DEPENDENT:
    case EXTERNAL:
      this.type = type;
      break;
    default:
      // Illegal type, "internal error"
      throw new FlException("Internal_error_symbolic_processing");
    }
  }

  @Override
  public int hashCode() {
    // Name and type both go into the hash. The enum hashCode is identity based, so this value can
    // differ between JVM runs.
    return this.name.hashCode() * 4314327 + this.type.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof SymbVar) {
      SymbVar rhs = (SymbVar) other;
      // The same name with a different type gives a different variable.
      if (this.type != rhs.type || !this.name.equals(rhs.name)) {
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return this.name + "(" + this.type.name() + ")";
  }
}
