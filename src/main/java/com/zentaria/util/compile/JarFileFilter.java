/*
 * Decides which jar files a directory listing may return. Unless the cs.thick property is set, the
 * constructor fills an ordered name set from a list file under the bin folder, optionally adding
 * the toolkit jars chosen by defaultJarNames. accept then admits only names in that set, and
 * listAllowedJars returns the matches in set order. When cs.thick is set, the set stays empty and
 * any path ending in .jar is accepted.
 */
package com.zentaria.util.compile;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;
import com.zentaria.util.methods.FlStringUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class JarFileFilter implements FileFilter 
{
	/**
	 * Read once when the class is initialized, so setting cs.thick afterwards has no effect.
	 */
	private static boolean thickClient = System.getProperty("cs.thick") != null;
	/**
	 * LinkedHashSet keeps first-insertion order and drops repeats, and listAllowedJars relies on
	 * that order.
	 */
	private HashSet<String> allowedJarNames = new LinkedHashSet<String>();
	
	public JarFileFilter()
	{
		this(false, false);
	}
	
	public JarFileFilter(boolean includeBundleBuilderDefaults, boolean clientPath)
	{
		// We read all jar names mentioned in zentariapath.txt
		// (or zentariaclientpath.txt for the client path).
		if (!thickClient)
		{
			String zentariaPath = SystemUtil.getCsRoot() + File.separator + "bin" + File.separator +
								(clientPath ? "zentariaclientpath.txt" : "zentariapath.txt");
			BufferedReader reader = null;
			try
			{
				reader = FlFileUtil.openReader(zentariaPath);
				String line = reader.readLine();
				while (line != null)
				{
					String trimmedLine = line.trim();
					// A line is kept only if, after trimming, it has one of these prefixes and
					// ends in .jar, e.g. " org.foo.jar " is kept as "org.foo.jar" while
					// "commons.jar" is dropped.
					if ((trimmedLine.startsWith("com.zentaria.") || 
						 trimmedLine.startsWith("lib.external.") ||
						 trimmedLine.startsWith("org.") ||
						 trimmedLine.startsWith("javax.") ||
						 trimmedLine.startsWith("jakarta.") ||
						 trimmedLine.startsWith("truezip-6")) &&
						trimmedLine.endsWith(".jar"))
						allowedJarNames.add(trimmedLine);
					line = reader.readLine();
				}
			}
			catch (FileNotFoundException ex)
			{
				// A missing or unreadable list file makes construction fail with FlException.
				throw new FlException(ex);
			}
			catch (IOException ex)
			{
				throw new FlException(ex);
			}
			finally
			{
				FlFileUtil.closeQuietly((Closeable) reader);
			}
			
			// Defaults are added after the file's names, so they come last in the listing order.
			if (!includeBundleBuilderDefaults)
				return;
			
			String[] defaultJars = defaultJarNames();
			for (String jarName : defaultJars)
				allowedJarNames.add(jarName);
		}
	}
	
	public static String[] defaultJarNames()
	{
		String paths = System.getProperty("java.class.path");
		
		boolean hasSwing = paths.contains("com.zentaria.graphicsswing_1.0.0.jar") ||
				           paths.contains("graphicsswing" + File.separator + "bin");
		
		boolean hasSWT = paths.contains("com.zentaria.widgets.swt_1.0.0.jar");
		
		boolean swingSelected = System.getProperty("cs.graphicstoolkit", "swing").equals("swing");

		ArrayList<String> defaultJarNames = new ArrayList<String>();

		// Swing is chosen when only Swing is present, or when both toolkits are present and
		// cs.graphicstoolkit is unset or "swing". For example, both present with the property set
		// to "swt" yields the two SWT jars instead, and neither present yields an empty array.
		if ((hasSwing && hasSWT && swingSelected) || (!hasSWT && hasSwing))
			defaultJarNames.add("com.zentaria.graphicsswing_1.0.0.jar");
		
		if ((hasSwing && hasSWT && !swingSelected) || (hasSWT && !hasSwing))
		{
			defaultJarNames.add("com.zentaria.widgets.swt_1.0.0.jar");
			defaultJarNames.add("com.zentaria.widget.swt.swt_1.0.0.jar");
		}
		return defaultJarNames.toArray(new String[0]);
	}


	@Override
	public boolean accept(File filesystemFile)
	{
		if (thickClient)
			return filesystemFile.getAbsolutePath().endsWith(".jar");
		String jarName = FlStringUtil.getFileName(filesystemFile, false);
		return this.allowedJarNames.contains(jarName);
	}
	
	public File[] listAllowedJars(File directory)
	{
		File[] filteredFiles = directory.listFiles(this);
		// listFiles returns null when the directory cannot be listed, and that null is passed back
		// unchanged.
		if (filteredFiles != null && !thickClient)
		{
			// Return the files in the order of the allowed jar names.
			Map<String, File> fileMap = Arrays.stream(filteredFiles)
					.collect(Collectors.toMap(f -> FlStringUtil.getFileName(f, false),
											  f -> f));
			File[] sortedFiles = allowedJarNames.stream()
					.map(fileMap::get)
					.filter(Objects::nonNull)
					.toArray(File[]::new);
			return sortedFiles;
		}
	    return filteredFiles;
	}

}
