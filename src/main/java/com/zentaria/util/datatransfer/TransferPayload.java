/*
 * Holds a list of item names and a separate path/name/theme state in one lazily created static
 * holder, so one part of the program can store them and another take them out later. add,
 * setNameAndTheme and setPath create the holder on demand, while take and takeState each read
 * their own part and then drop the whole holder. As a result, either take also discards whatever
 * the other one has not yet taken.
 */
package com.zentaria.util.datatransfer;

import com.zentaria.util.methods.ThemeColorFactory;

import java.util.ArrayList;

public class TransferPayload {

	private static TransferPayload instance = null;

	public static final String PLAY_AUDIO_QUERY = "play=audio";
	public static final String DOWNLOAD_TRUE_QUERY = "download=true";

	private ArrayList<String> items;

	private String name;
	private ThemeColorFactory.Theme theme;
	private String path;

	private TransferPayload() {
	}

	private static TransferPayload getInstance() {
		if (instance == null) {
			instance = new TransferPayload();
		}
		return instance;
	}

	/**
	 * Returns the shared holder, so calls can be chained.
	 */
	public static TransferPayload add(String itemName) {
		getItems().add(itemName);
		return getInstance();
	}

	private static ArrayList<String> getItems() {
		if (getInstance().items == null) {
			instance.items = new ArrayList<String>();
		}
		return instance.items;
	}

	// Returns the collected items and clears the shared payload.
	public static String[] take() {
		if (instance != null && instance.items != null) {
			String[] takenItems = instance.items.toArray(new String[instance.items.size()]);
			// Dropping the instance also clears the name, theme and path set through the other
			// methods.
			instance = null;
			return takenItems;
		}
		// Returns null, not an empty array, when nothing was added since the last take.
		return null;
	}

	public static void setNameAndTheme(String name, ThemeColorFactory.Theme theme) {
		getInstance().name = name;
		getInstance().theme = theme;
	}

	public static void setPath(String path) {
		getInstance().path = path;
	}

	// Returns path, name and theme name and clears the shared payload.
	public static String[] takeState() {
		// The name alone decides whether state exists, so a path set without a name is dropped
		// only by a later take.
		if (instance != null && instance.name != null) {
			String[] returnValue = new String[] { instance.path, instance.name, instance.theme.name() };
			instance = null;
			return returnValue;
		}
		return null;
	}
}
