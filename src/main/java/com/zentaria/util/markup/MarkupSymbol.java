package com.zentaria.util.markup;

public class MarkupSymbol {

	private String id;
	private String symbol;
	private String description;
	private String icon;
	private String text;

	public MarkupSymbol(String id, String symbol, String description, String icon, String text) {
		this.id = id;
		this.symbol = symbol;
		this.description = description;
		this.icon = icon;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}

	public String getTextForFormat(String format) {
		if (text != null && format != null && format.equals("docx")) {
			return unescapeUnicode(text);
		}
		return text;
	}

	// Turns a "\\uXXXX" escape into its character; anything else is returned unchanged.
	public static String unescapeUnicode(String s) {
		if (s.startsWith("\\u")) {
			try {
				// A rest that is not hex, or an invalid code point, leaves the input unchanged.
				int i = Integer.parseInt(s.substring(2), 16);
				return Character.isValidCodePoint(i) ? new String(Character.toChars(i)) : s;
			}
			catch (NumberFormatException e) { }
		}
		return s;
	}

	/**
	 * Fills only the null fields from base, so values already set on this entry win. An entry with
	 * text set and a null symbol takes the base's symbol and keeps its own text.
	 */
	public void mergeFrom(MarkupSymbol base) {
		if (symbol == null) {
			symbol = base.getSymbol();
		}
		if (description == null) {
			description = base.description;
		}
		if (icon == null) {
			icon = base.icon;
		}
		if (text == null) {
			text = base.text;
		}
	}

}
