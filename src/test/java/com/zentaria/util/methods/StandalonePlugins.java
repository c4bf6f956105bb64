package com.zentaria.util.methods;

import com.zentaria.util.compile.JarFileFilter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Starts the plug-ins the way a stand-alone run does, once per test JVM and before every test
 * class (registered through META-INF/services): an install root in a temporary folder whose
 * plug-ins folder holds com.zentaria.util (manifest and plugin.xml; its activator creates the
 * CsPlugin instance), the built plug-ins that the program's plug-in list (bin/zentariapath.txt) names
 * (com.zentaria.resources, the Excel handler stand-in) and a test plug-in that contributes
 * PluginUtilTest.Contributor; that list, plus the test plug-in, picks the jars to load. Settings go to
 * the same folder, the log to the console.
 */
public class StandalonePlugins implements BeforeAllCallback {

	public static Path root;

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		init();
	}

	public static synchronized void init() throws Exception {
		if (root != null)
			return;
		root = Files.createTempDirectory("zentaria");
		Path plugins = Files.createDirectories(root.resolve("plugins"));
		System.setProperty("cs.root", root.toString());
		System.setProperty("cs.prefsdir", root.resolve("settings").toString());
		System.setProperty("cs.logoutput", "console");
		Path classes = Paths.get("target/classes");
		jar(plugins.resolve("com.zentaria.util_1.0.0.jar"), Files.readString(classes.resolve("META-INF/MANIFEST.MF")),
				"plugin.xml", Files.readString(classes.resolve("plugin.xml")));
		Path built = Paths.get("target/zentaria/plugins");
		for (String name : Files.readAllLines(Paths.get("src/install/bin/zentariapath.txt")))
			if (name.startsWith("com.zentaria.") && !Files.exists(plugins.resolve(name)) && Files.exists(built.resolve(name)))
				Files.copy(built.resolve(name), plugins.resolve(name));
		jar(plugins.resolve("com.zentaria.testplugin_1.0.0.jar"), "Manifest-Version: 1.0\nBundle-SymbolicName: com.zentaria.testplugin\n",
				"plugin.xml", "<plugin><extension id=\"contributor\" point=\"com.zentaria.util.resourcecontributor\">"
						+ "<class classname=\"com.zentaria.util.methods.PluginUtilTest$Contributor\"/></extension></plugin>",
				"data/a.txt", "a", "data/b.csv", "b");
		Path list = Files.createDirectories(root.resolve("bin")).resolve("zentariapath.txt");
		Files.writeString(list, Files.readString(Paths.get("src/install/bin/zentariapath.txt")) + "com.zentaria.testplugin_1.0.0.jar\n");
		PluginUtil.initializePlugins(plugins.toString(), new JarFileFilter(false, false));
		// Messages are loaded now, with these settings, whichever test first needs them.
		Class.forName("com.zentaria.util.methods.FlLocale");
	}

	private static void jar(Path file, String manifest, String... entries) throws IOException {
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file),
				new Manifest(new java.io.ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8))))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new JarEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
