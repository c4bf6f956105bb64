package com.zentaria.util.classes;

/**
 * Interface for classes that provide codecs.
 */
public interface CodecProvider
{
	/**
	 * Return the list of codec IDs that this class understands.
	 *
	 * @return list of codec type IDs
	 */
	public String[] getCodecs();
}
