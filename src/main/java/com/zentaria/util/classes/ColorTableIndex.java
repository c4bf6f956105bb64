/*
 * Keeps a registry of color table names, each with an image file, categories and a sort weight,
 * plus a separate set of localization keys with names and descriptions. register is the only way
 * names enter, and it fills all four per-name collections together, so each name from getNames
 * also has a file, category and weight entry. compareByWeight and compare order names by
 * registered weight, then case-insensitively by name. setLocalizations replaces all earlier
 * localizations at once. toString dumps both sections and hashCode derives from it, so equal
 * content gives equal hashes.
 */
package com.zentaria.util.classes;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ColorTableIndex implements Comparator {
	/**
	 * Insertion-ordered, so getNames returns names in first-registration order; registering a name
	 * again keeps its place but overwrites its file, categories and weight.
	 */
	private final Set<String> names;
	private final Map<String, String> imageFiles;
	private final Map<String, String[]> categories;
	private final Map<String, Double> weights;

	// Localizations
	private final FlStringList keys;
	private final Map<String, String> localizedDescriptions;
	private final Map<String, String> localizedNames;

	public ColorTableIndex() {
		this.names = new LinkedHashSet<>();
		this.imageFiles = new HashMap<>();
		this.categories = new HashMap<>();
		this.weights = new HashMap<>();
		this.keys = new FlStringList();
		this.localizedDescriptions = new HashMap<>();
		this.localizedNames = new HashMap<>();
	}

	public void register(String name, String imageFile, String[] category, double weight) {
		this.names.add(name);
		this.imageFiles.put(name, imageFile);
		this.categories.put(name, category);
		this.weights.put(name, weight);
	}

	public String[] getNames() {
		return this.names.stream().toArray(String[]::new);
	}

	public String getImageFile(String name) {
		return this.imageFiles.get(name);
	}

	public String[] getCategories(String name) {
		return this.categories.get(name);
	}

	/**
	 * The three arrays are read index by index up to keys.length, so the name and description
	 * arrays must be at least that long; otherwise an ArrayIndexOutOfBoundsException follows after
	 * the maps were already cleared.
	 */
	public void setLocalizations(String[] keys, String[] localizedNames, String[] localizedDescriptions) {
		this.keys.clear();
		this.keys.add(keys);
		this.localizedNames.clear();
		this.localizedDescriptions.clear();
		for (int i = 0; i < keys.length; i++) {
			this.localizedNames.put(keys[i], localizedNames[i]);
			this.localizedDescriptions.put(keys[i], localizedDescriptions[i]);
		}
	}

	public String[] getKeys() {
		return this.keys.toArray();
	}

	public String getLocalizedName(String key) {
		// Unknown keys fall back to the key with a "#" prefix, e.g. key "Thermal" gives
		// "#Thermal", whereas getLocalizedDescription returns null for an unknown key.
		return this.localizedNames.getOrDefault(key, "#" + key);
	}

	public String getLocalizedDescription(String key) {
		return this.localizedDescriptions.get(key);
	}

	public int compareByWeight(String name1, String name2) {
		// 1. Sort by weight
		int c = Double.compare(this.weights.get(name1), this.weights.get(name2));

		// 2. Sort by name
		if (c == 0) {
			// Ties fall back to case-insensitive order, e.g. "b" and "A" with weight 1.0 each put
			// "A" first.
			c = String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
		}

		return c;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (String key : this.getKeys()) {
			sb.append(key).append("\n");
			sb.append("  ").append(this.localizedDescriptions.get(key)).append("\n");
			sb.append("  ").append(this.localizedNames.get(key)).append("\n");
		}
		// A "$" line separates the localization section from the per-name section.
		sb.append("$\n");
		for (String name : this.getNames()) {
			sb.append(name).append("\n");
			sb.append("  ").append(this.imageFiles.get(name)).append("\n");
			sb.append("  ");
			for (String category : this.categories.get(name)) {
				sb.append(category).append(' ');
			}
			sb.append("\n");
			sb.append("  ").append(this.weights.get(name)).append("\n");
		}

		return sb.toString();
	}

	@Override
	public int hashCode() {
		return this.toString().hashCode();
	}

	// *******************************************************************
	// Comparator interface
	// *******************************************************************

	@Override
	public int compare(Object o1, Object o2) {
		return this.compareByWeight((String) o1, (String) o2);
	}
}
