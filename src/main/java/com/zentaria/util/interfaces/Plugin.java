/*
 * A loadable unit that finds resources and hands out builders of type T, either by name, all of
 * them, or filtered by a meta class string.
 */
package com.zentaria.util.interfaces;

import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;

public interface Plugin<T> {
    public String getPluginName();

    /**
     * Returns Enumeration<URL>, the same shape ClassLoader.getResources uses.
     */
    public Enumeration<URL> findResources(String aProductName, String aFileName);
    public void unload();
    public void load();

    public T getBuilder(String aName);
    public Collection<T> getBuilders();
    public Collection<T> getBuilders(String aMetaClass);
}
