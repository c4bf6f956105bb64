/*
 * Callbacks that receive the listener class of a service when it is registered or unregistered.
 */
package com.zentaria.util.interfaces;

public interface ServiceListener {
    public <T extends ServiceListener> void serviceRegistered(Class<T> aClass);
    public <T extends ServiceListener> void serviceUnregistered(Class<T> aClass);
}
