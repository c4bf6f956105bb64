package com.zentaria.util.methods;

public interface LocaleStrings {
	/**
	 * The flags control mnemonic handling; the one-argument form leaves that choice to the
	 * implementation.
	 */
	public String getString(String resourceName);
	public String getString(String resourceName, boolean mnemonics);
	public String getString(String resourceName, boolean mnemonics, boolean spaceForMnemonic);
	/**
	 * Returns the resource strings for the given resource names.
	 * 
	 * @param resourceNames  the names of the resources
	 * @return a string array with the resource strings
	 */
	public String[] getString(String[] resourceNames);

	/**
	 * Returns an error message constructed from the string resource
	 * with <code>resourceName</code>.
	 * 
	 * @param resourceName  the name of the error message resource
	 * @return  an error message
	 */
	public String getErrorString(String resourceName);

	/**
	 * Boxed Character, so the result can be null; unboxing without a check may throw.
	 */
	public Character getMnemonic(String resourceName);

	/**
	 * Returns whether or not this locale is dynamic.
	 * 
	 * @return <code>true</code> if the resources are dynamic, <code>false</code>
	 * otherwise
	 */
	public boolean isDynamic();
}
