/*
 * Holds the size, resolution, colour, font size, output format and optional encoded bytes of one
 * rendered equation image. Name, width and height are fixed once built; resolution, colour and
 * font size have setters, and the bytes can only be dropped through clearData.
 */
package com.zentaria.util.classes;

import com.zentaria.util.methods.CsColor;

public class EquationImage
{
	private final String name;
	private final int width;
	private final int height;
	/**
	 * Each constructor that does not set these fields gets the defaults here: resolution 96, black
	 * as an ARGB int, font size 9, no format and no data.
	 */
	private int resolution = 96;
	private int color = CsColor.BLACK.getARGB();
	private int fontSize = 9;
	private String format = null;
	private byte[] data = null;

	public EquationImage(int width, int height,
													int resolution, byte[] data)
	{
		name = null;
		this.width = width;
		this.height = height;
		this.resolution = resolution;
		this.data = data;
	}

	public EquationImage(int width, int height,
													int resolution, byte[] data, String format)
	{
		name = null;
		this.width = width;
		this.height = height;
		this.resolution = resolution;
		this.data = data;
		this.format = format;
	}

	public EquationImage(int width, int height,
	                     int resolution)
	{
		name = null;
		this.width = width;
		this.height = height;
		this.resolution = resolution;
	}

	public EquationImage(int width, int height,
	                     int resolution, int color)
	{
		name = null;
		this.width = width;
		this.height = height;
		this.resolution = resolution;
		this.color = color;
	}

	/**
	 * Named images keep the default resolution and colour and start with no format or data.
	 */
	public EquationImage(String name, int width, int height)
	{
		this.name = name;
		this.width = width;
		this.height = height;
	}

	/**
	 * Only the format is known here, so width and height are -1 and the name is null.
	 */
	public EquationImage(String format)
	{
		this.format = format;
		name = null;
		width = -1;
		height = -1;
	}

	public String getName()
	{
		return name;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getResolution()
	{
		return resolution;
	}

	public void setResolution(int resolution)
	{
		this.resolution = resolution;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public String getFormat()
	{
		return format;
	}

	/**
	 * After this, hasData reports false; the size, format and other settings are kept.
	 */
	public void clearData()
	{
		data = null;
	}

	public boolean hasData()
	{
		if (data == null)
			return false;
		else
			return true;
	}

	public byte[] getData()
	{
		return data;
	}
}
