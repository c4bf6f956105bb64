package com.zentaria.util.classes;

import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.methods.PluginUtil;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;

/**
 * This class is meant to capture the information on an extension point that has executable extensions
 * in a plugin. The information is stored in
 * structured format, which can be used to instantiate the extensions.
 */
public class PluginExtensionRegistry {

    /**
     * The information on a single configuration element of any extension of a particular extension point
     * (which extension point is specified in the constructor)
     */
    public static class ConfigurationEntry {
        /**
         * A copy of the element's attributes, taken when the registry was built.
         */
        private HashMap<String,String> attributes = new HashMap<String,String>();
        /**
         * Set by the registry when it reads the element.
         */
        private IConfigurationElement element = null;
        
        /**
         * Returns a specific named attribute of this configuration element
         * @param name Name of the attribute to return
         * @return the value of the named attribute, or null if not found.
         * 
         * For more help and code examples, consult the org.eclipse.core.runtime Javadocs.
         */
        public String getAttribute(String name) {
            return attributes.get(name);
        }

        /**
         * Creates an executable extension of this configuration element
         * @param name the name of the attribute naming the class to create
         * @return an executable extension of this configuration element, or null if it could not be created
         * 
         * For more help and code examples, consult the org.eclipse.core.runtime Javadocs.
         */
        public Object createExtensionObject(String name) {
            Object extensionObject = null;
            try {
                extensionObject = element.createExecutableExtension(name);
            } catch (CoreException e) {
                CsPlugin.log(CsAbstractPlugin.LogLevel.ERROR,
                      "Unable to create an extension object of instance '{}'.", attributes.get(name), e);
            }
            return extensionObject;
        }
    }

    /**
     * The information on a single extension from one of the plugins that has extended a particular extension point.
     * The extension point is specified in the supplied constructor.
     *
     */
    public static class ExtensionInfo {
        private String contributorName;
        /**
         * Keyed by element name. When an extension has several elements with the same name, only
         * the last one read is kept.
         */
        private HashMap<String,ConfigurationEntry> elements = new HashMap<String,ConfigurationEntry>();
        
        public String getContributorName() {
            return contributorName;
        }
        
        public ConfigurationEntry getElement(String name) {
            return elements.get(name);
        }
    }
    
    private ExtensionInfo[] extensions;

    /**
     * Constructs the registry with a specified extension point, which is defined by a plugin's plugin.xml
     * @param plugin the unique extension point identifier (including the plugin id prefix)
     * 
     * For more help and code examples, consult the org.eclipse.core.runtime Javadocs.
     */
    public PluginExtensionRegistry(String plugin) {
        // Extensions are read only once, here. Nothing in this class reloads them afterwards.
        extensions = readExtensions(PluginUtil.getExtensionPoint2(plugin));
    }

    /**
     * Retrieves the configuration entries for of all extensions of the registered extension point, if any.
     * @return an array containing the information extracted for all extensions that extend the registered extension point
     */
    public ExtensionInfo[] getExtensions() {
        // Returns the internal array, so changes made by callers affect this registry.
        return extensions;
    }

    /**
     * Builds one ExtensionInfo per extension, in the order the extension point reports them.
     */
    private ExtensionInfo[] readExtensions(IExtensionPoint extP) {
        IExtension[] ext = extP.getExtensions();
        ExtensionInfo[] extensions = new ExtensionInfo[ext.length];
        for (int i=0; i<extensions.length; ++i) {
            extensions[i] = new ExtensionInfo();
            extensions[i].contributorName = ext[i].getContributor().getName();
            extensions[i].elements = readConfigurationElements(ext[i]);
        }
        return extensions;
    }

    /**
     * Only the top-level configuration elements of the extension are read.
     */
    private HashMap<String, ConfigurationEntry> readConfigurationElements(IExtension ext) {
        IConfigurationElement[] element = ext.getConfigurationElements();
        HashMap<String, ConfigurationEntry> out = new HashMap<String, ConfigurationEntry>();
        for (int i=0; i<element.length; ++i) {
            ConfigurationEntry entry = new ConfigurationEntry();
            entry.element = element[i];
            entry.attributes = readAttributes(element[i]);
            out.put(element[i].getName(), entry);
        }
        return out;
    }

    private HashMap<String, String> readAttributes(IConfigurationElement element) {
        HashMap<String, String> out = new HashMap<String, String>();
        String[] key = element.getAttributeNames();
        for (int i=0; i<key.length; ++i) {
            out.put(key[i], element.getAttribute(key[i]));
        }
        return out;
    }
}
