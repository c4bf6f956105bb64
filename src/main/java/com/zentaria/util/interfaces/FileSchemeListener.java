/*
 * A service listener that can be told to register its file schemes again.
 */
package com.zentaria.util.interfaces;

public interface FileSchemeListener extends ServiceListener {
    public void forceReRegisterFileSchemes();
}
