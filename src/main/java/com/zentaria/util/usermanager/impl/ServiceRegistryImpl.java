/*
 * Keeps at most one service object per interface, keyed by the interface's fully qualified class
 * name, and tells each object when it is bound or unbound. Every public method is synchronized on
 * the registry, so a replacement in register (remove the old object, notify it, store the new one,
 * notify that) is seen by other threads as one step. The listener callbacks run while that lock is
 * held. lookup returns the stored object cast to the requested type, and isRegistered lets callers
 * test for a binding first.
 */
package com.zentaria.util.usermanager.impl;

import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.interfaces.ServiceListener;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.internal.CsPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry that maps service interfaces to the objects implementing them.
 */
public class ServiceRegistryImpl implements ServiceRegistry {

    /**
     * <p>create.</p>
     *
     * @return a {@link com.zentaria.util.interfaces.ServiceRegistry} object
     */
    public static ServiceRegistry create() {
        return new ServiceRegistryImpl();
    }
    
    // Map from interface name to object (interface instantiation)
    private Map<String, Object> services;
    
    /**
     * A plain HashMap, because every access goes through the synchronized methods below.
     */
    public ServiceRegistryImpl() {
        services = new HashMap<String, Object>();
    }
    
    /** {@inheritDoc} */
    @Override
    public synchronized <T extends ServiceListener> void register(Class<T> serviceInterface, T service) {
        String interfaceName = serviceInterface.getName();

        // Unregister existing service.
        if (this.services.containsKey(interfaceName)) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "An existing service with the same name is unregistered.");
            // The old object is removed and told it was unregistered before the new one is stored.
            ServiceListener oldService = (ServiceListener) this.services.remove(interfaceName);
            oldService.serviceUnregistered(serviceInterface);
        }

        // Register new service.
        CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG,
                        "Registering service: " + interfaceName + ", with service object: " + service.toString());
        // The new object is stored before serviceRegistered runs, so a lookup made from inside
        // that callback on the same thread already finds it.
        this.services.put(interfaceName, service);
        service.serviceRegistered(serviceInterface);
    }
    
    /** {@inheritDoc} */
    @Override
    public synchronized <T extends ServiceListener> void unregister(Class<T> serviceInterface) {
        String interfaceName = serviceInterface.getName();
        
        // remove returns null when nothing was bound, which separates the absent case without a
        // containsKey check.
        ServiceListener service = (ServiceListener) this.services.remove(interfaceName);
        if (service == null) {
            CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "No service was registered: " + interfaceName);
        } else {
            service.serviceUnregistered(serviceInterface);
            CsPlugin.log(CsAbstractPlugin.LogLevel.DEBUG, "Unregistered service: " + interfaceName + ", " + "with old service object: " + service.toString());
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public synchronized <T extends ServiceListener> T lookup(Class<T> serviceInterface) {
        String interfaceName = serviceInterface.getName();
        
        if (!this.services.containsKey(interfaceName)) {
            CsPlugin.throwError(new RuntimeException("Could not find the service '" + interfaceName + "'"));
        }

        // The cast is unchecked; it holds because register only stores a T under T's own interface
        // name.
        return (T) services.get(interfaceName);
    }
    
    /** {@inheritDoc} */
    @Override
    public synchronized <T extends ServiceListener> boolean isRegistered(Class<T> service) {
        // Only tests the key; no object is fetched or created.
        return services.containsKey(service.getName());
    }
}
