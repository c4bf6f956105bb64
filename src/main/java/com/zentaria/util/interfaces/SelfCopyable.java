/*
 * A type whose clone is public, returns its own type and declares no checked exception.
 */
package com.zentaria.util.interfaces;

public interface SelfCopyable<T extends SelfCopyable> extends Cloneable {
    public T clone();
}
