package com.zentaria.util.interfaces;

/**
 * An extension object that is told the name of the plug-in contributing it.
 */
public interface PluginNamed {
    void setPluginName(String pluginName);
}
