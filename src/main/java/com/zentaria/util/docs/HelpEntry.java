/*
 * Holds one argument's name and help text for ArgumentTableFormatter.
 */
package com.zentaria.util.docs;

public class HelpEntry {

	private String name;
	private String text;

	public HelpEntry(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
