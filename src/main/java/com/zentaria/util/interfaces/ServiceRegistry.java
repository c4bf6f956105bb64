/*
 * Declares a registry keyed by service interface class, with register, unregister, lookup and
 * isRegistered operations, and exposes one shared instance built by ServiceRegistryImpl.
 */
package com.zentaria.util.interfaces;

import com.zentaria.util.usermanager.impl.ServiceRegistryImpl;

/**
 * Registry that maps service interfaces to the objects implementing them.
 */
public interface ServiceRegistry {

    /**
     * A static final field is initialized once, when the interface is first used, so every caller
     * shares this single registry.
     */
    public static final ServiceRegistry instance = ServiceRegistryImpl.create();

    public <T extends ServiceListener> void register(Class<T> serviceInterface, T service);

    public <T extends ServiceListener> void unregister(Class<T> serviceInterface);

    public <T extends ServiceListener> T lookup(Class<T> serviceInterface);

    public <T extends ServiceListener> boolean isRegistered(Class<T> serviceInterface);
}
