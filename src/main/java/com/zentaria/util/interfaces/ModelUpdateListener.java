/*
 * A listener with three no-argument callbacks, none of which returns a value.
 */
package com.zentaria.util.interfaces;

public interface ModelUpdateListener {
    
    public void update();
    
    public void setStackFrame();

    public void updateAddRemoveEntityListeners();
    
}
