/*
 * Checks plug-in lookup in a stand-alone run with the test plug-in installed: the extension point
 * yields one contributor with its plug-in name set, the registry reports the contributing plug-in
 * and class attribute, and resources open from the plug-in jars.
 */
package com.zentaria.util.methods;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.classes.PluginExtensionRegistry;
import com.zentaria.util.interfaces.IResourceContributor;
import com.zentaria.util.interfaces.PluginNamed;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.MissingResourceException;
import org.junit.jupiter.api.Test;

class PluginUtilTest {

	/** The extension the test plug-in of {@link StandalonePlugins} contributes. */
	public static class Contributor implements IResourceContributor, PluginNamed {
		/**
		 * Holds the name the loader passes to setPluginName; reading it back shows which plug-in
		 * contributed the object.
		 */
		private String name;
		public void setPluginName(String pluginName) { name = pluginName; }
		public String getPluginName() { return name; }
		public String getResource() { return null; }
		public String getErrorResource() { return null; }
		public Enumeration<URL> findResources(String directoryPath, String fileNamePattern) { return null; }
	}

	@Test
	void standAloneRegistryAndBundleResources() throws Exception {
		IResourceContributor[] found = PluginUtil.getExtensionObjects("com.zentaria.util.resourcecontributor", IResourceContributor.class);
		assertEquals(1, found.length);
		assertEquals("com.zentaria.testplugin", found[0].getPluginName());
		PluginExtensionRegistry.ExtensionInfo info = new PluginExtensionRegistry("com.zentaria.util.resourcecontributor").getExtensions()[0];
		assertEquals("com.zentaria.testplugin", info.getContributorName());
		assertEquals(Contributor.class.getName(), info.getElement("class").getAttribute("classname"));

		try (InputStream in = PluginUtil.getResource("com.zentaria.testplugin", "data/a.txt").openStream()) {
			assertEquals("a", new String(in.readAllBytes()));
		}
		// The pattern *.csv matches only b.csv in the data folder, so a.txt is not counted.
		assertEquals(1, Collections.list(PluginUtil.findEntries("com.zentaria.testplugin", "data", "*.csv")).size());
		assertTrue(PluginUtil.isPluginAvailable("com.zentaria.resources"));
		// An unknown plug-in name makes getResource throw rather than return null.
		assertThrows(MissingResourceException.class, () -> PluginUtil.getResource("com.zentaria.none", "a.txt"));
	}
}
