package com.zentaria.util.interfaces;

import java.net.URL;
import java.util.Enumeration;

public interface IResourceContributor {
	public String getPluginName();
	public String getResource();
	public String getErrorResource();
	/**
	 * Searches for resources in the given directory matching the given pattern of file names.
	 * @param directoryPath The path to a root directory, e.g. {@code /inputData/}
	 * @param fileNamePattern File name pattern, e.g. {@code *.tsv}
	 * @return An enumeration of the matching resources
	 */
	public Enumeration<URL> findResources(String directoryPath, String fileNamePattern);

}
