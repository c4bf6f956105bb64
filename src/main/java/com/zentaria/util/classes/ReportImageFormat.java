/*
 * Defines five fixed report image sizes, from extra small to extra large, each carrying an id
 * string, a print width and height, an HTML pixel width and height, a font size and a scale
 * factor. The two static arrays list the id strings and the lower-case constant names in
 * declaration order, so index i in either array matches ordinal i.
 */
package com.zentaria.util.classes;

import java.util.Locale;

public enum ReportImageFormat {
	XSMALL("Extra_small", 2.4f, 1.8f, 240, 180, 6, 2.25f),
	SMALL("Small", 3.0f, 2.4f, 320, 240, 7, 1.625f),
	MEDIUM("Medium[size]", 4.0f, 3.0f, 480, 360, 8, 1.44f),
	LARGE("Large", 6.0f, 4.5f, 600, 450, 10, 1.44f),
	XLARGE("Extra_large", 7.2f, 5.4f, 720, 540, 10, 1.0f);

	private String idString;
	private float printWidth = 0.0f;
	private float printHeight = 0.0f;
	private int htmlWidth = 0;
	private int htmlHeight = 0;
	private int fontSize;
	private float scaleFactor;

	/**
	 * Enum static fields are initialized after every constant exists, so these getter calls
	 * already see the values set by the constructor.
	 */
	public static final String[] idStrings = {
			XSMALL.getIdString(), SMALL.getIdString(), MEDIUM.getIdString(), LARGE.getIdString(), XLARGE.getIdString()
	};
	
	public static final String[] lowerCaseNames = {
			XSMALL.name().toLowerCase(Locale.ENGLISH), SMALL.name().toLowerCase(Locale.ENGLISH), MEDIUM.name().toLowerCase(Locale.ENGLISH),
			LARGE.name().toLowerCase(Locale.ENGLISH), XLARGE.name().toLowerCase(Locale.ENGLISH)
	};

	ReportImageFormat(String idString, float printWidth, float printHeight, int htmlWidth,
			int htmlHeight, int fontSize, float scaleFactor) {
		this.idString = idString;
		this.printWidth = printWidth;
		this.printHeight = printHeight;
		this.htmlWidth = htmlWidth;
		this.htmlHeight = htmlHeight;
		this.fontSize = fontSize;
		this.scaleFactor = scaleFactor;
	}

	public String getIdString() {
		return this.idString;
	}

	public float getPrintWidth() {
		return this.printWidth;
	}
	
	public float getPrintHeight() {
		return this.printHeight;
	}
	
	public int getHtmlWidth() {
		return this.htmlWidth;
	}
	
	public int getHtmlHeight() {
		return this.htmlHeight;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public float getScaleFactor() {
		return this.scaleFactor;
	}
	
	/**
	 * Uses Locale.ENGLISH so the result does not depend on the default locale; XLARGE gives
	 * "xlarge".
	 */
	public String getLowerCaseName() {
		return this.name().toLowerCase(Locale.ENGLISH);
	}
}
