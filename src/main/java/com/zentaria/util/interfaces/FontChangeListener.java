/*
 * A single no-argument callback for font changes.
 */
package com.zentaria.util.interfaces;

public interface FontChangeListener {
    public void fontChanged();
}
