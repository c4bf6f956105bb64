package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of ColorTable objects, loaded from colortable files. In contrast to one ColorTable object a
 * ColorTableList object can load multiple colortable files in different directories.
 */
public class ColorTableList implements Iterable<ColorTable> {
	
	private final Map<String, ColorTable> entries;

	private final List<String> categories;

	
	/**
	 * Construct empty list.
	 */
	public ColorTableList() {
		// Insertion order is kept, so keyNames and iteration follow the order in which tables were
		// first loaded.
		this.entries = new LinkedHashMap<String, ColorTable>();
		this.categories = new ArrayList<String>();
	}

	
	/**
	 * Query size of this list.
	 */
	public int size() {
		return this.entries.size();
	}

	
	/**
	 * Query color table for given key.
	 */
	public ColorTable get(final String key) {
		return this.entries.get(key);
	}
	
	
	/**
	 * Return names of color tables (without file extension).
	 */
	public String[] keyNames() {
		return this.entries.keySet().stream().toArray(k -> new String[k]);
	}

	
	/**
	 * Return names of categories.
	 */
	public String[] categoryNames() {
		return this.categories.stream().toArray(n -> new String[n]);
	}
	
	
    /**
     * Load all colortables from the given directory.
     * <p>
     * If the directory contains a file named "categories.txt", then its non-empty lines are added
     * as category names. Each category name is written to a separate line.
     */
	public void loadDirectory(final File directory) {
		this.loadDirectoryFiltered(directory, f -> true);
	}


	/**
	 * Load all colortables from a given directory that pass the FileFilter.
	 */
	public void loadDirectoryFiltered(final File directory, final FileFilter filter) {
		// An unreadable directory or a failed listing is skipped silently, leaving the list
		// unchanged.
		if (!directory.canRead()) {
			return;
		}

		File[] files = directory.listFiles(filter);
		if (files == null) {
			return;
		}

		// load all colortable files
		for (File file : files) {
			if (file.isDirectory() || !file.canRead()) {
				continue;
			}

			String name = file.getName();

			if ("categories.txt".equals(name)) {
				String[] categories = readCategories(file);
				// If categories.txt cannot be read, it falls through and is loaded as a color
				// table named "categories".
				if (categories != null) {
					// read categories
					HashSet<String> newCategories = new HashSet<String>(this.categories);
					// Categories already present are skipped; new ones are appended in file order.
					Arrays.stream(categories).filter(c -> newCategories.add(c)).forEachOrdered(this.categories::add);
					continue;
				}
			}

			// cut extension
			int i = name.lastIndexOf('.');
			// Only the last extension is cut: "a.b.txt" becomes "a.b", while ".txt" becomes empty
			// and is skipped.
			if (i >= 0) {
				name = name.substring(0, i);
			}

			// read only, if unique
			if (name.length() != 0 && !this.entries.containsKey(name)) {
	            ColorTableReader reader = new ColorTableReader(name);
				try {
					ColorTable ct = reader.read(file);
					this.entries.put(name, ct);
				} catch (FlException e) {
					// ignore color tables that cannot be read
				}
			}
		}
	}

	
	/**
	 * Helper to read set of categories.
	 */
	private static String[] readCategories(final File file) {
		try {
			// Blank or whitespace-only lines are dropped; kept lines are not trimmed.
			return Arrays.stream(FlFileUtil.readLines(file)).filter(c -> c.trim().length() > 0).toArray(n -> new String[n]);
		} catch(IOException e){
			// the file could not be read
			return null;
		}
	}

	
	/**
	 * For iteration.
	 */
	@Override
	public Iterator<ColorTable> iterator() {
		return this.entries.values().iterator();
	}

}
