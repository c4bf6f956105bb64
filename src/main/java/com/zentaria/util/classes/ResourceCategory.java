/*
 * Enumerates resource categories and derives, from each one, the folder and bundle base names used
 * to load its resources. Each constant carries a prefix, a plug-in id that defaults to
 * com.zentaria.resources, and an optional flag that only libraryupdate sets; getRequiredCategories
 * filters on that flag. install and libraryupdate sit directly under their plug-in's resources
 * folder, while the others use a subfolder named after the constant.
 */
package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public enum ResourceCategory {
	general("Zentaria"), 
	db("Db"), 
	design("Design"), 
	doc("Doc"), 
	external("External"), 
	geommesh("GeomMesh"), 
	library("Library"), 
	maxwell("Maxwell"), 
	particle("Particle"), 
	post("Post"), 
	solid("Solid"), 
	solver("Solver"), 
	thermodynamics("Thermodynamics"), 
	transport("Transport"), 
	install("Installer", "com.zentaria.installerresources"),
	libraryupdate("Model", "com.zentaria.modelresources", true);

	private String prefix;
	private String plugIn = "com.zentaria.resources";
	private boolean isOptional = false;
	  
	ResourceCategory(String prefix) {
		this.prefix = prefix;
	}
	  
	ResourceCategory(String prefix, String plugIn) {
		this.prefix = prefix;
		this.plugIn = plugIn;
    }
	 
	ResourceCategory(String prefix, String plugIn, boolean isOptional) {
	    this.prefix = prefix;
	    this.plugIn = plugIn;
	    this.isOptional = isOptional;
	}

	public String getPrefix() {
		return this.prefix;
	}
	  
	public String getPlugIn() {
		return this.plugIn;
	}
	  
	/**
	 * The plug-in id is expected to start with "com.zentaria."; for example, "com.zentaria.resources"
	 * gives "resources".
	 */
	public String getPlugInSuffix() {
		return this.plugIn.substring("com.zentaria.".length());
	}
	
	public String getResourcePath() {
		switch (this) {
		case install:
		case libraryupdate:
			// install gives "installerresources/resources"; solver takes the default branch and
			// gives "resources/resources/solver".
			return this.getPlugInSuffix() + "/resources";
		default:
			return this.getPlugInSuffix() + "/resources/" + this.name();
		} 
	}
	  
	public String getBundleBasePath() {
		switch (this) {
		case install:
		case libraryupdate:
			// install gives "resources/InstallerResource"; db gives "resources/db/DbResource".
			return "resources/" + this.prefix + "Resource";
		default:
			return "resources/" + this.name() + '/' + this.prefix + "Resource";
		} 
	}
	  
	public String getErrorBundlePath() {
		switch (this) {
		case doc:
		case library:
		case install:
		case libraryupdate:
			// These four categories have no error bundle, so callers must be ready for null.
			return null;
		default:
			return "resources/" + this.name() + '/' + this.prefix + "Error";
		}
	}
	  
	public String getTopicBundlePath() {
		switch (this) {
		case general:
			// Only general has a topic bundle, "resources/general/TopicResource"; every other
			// category returns null.
			return "resources/" + this.name() + "/TopicResource";
		} 
		return null;
	}
	  
	public Collection<String> getBundlePaths() {
		Collection<String> paths = new ArrayList<>(3);
		
		paths.add(getBundleBasePath());
		// general adds three paths (base, topic, error); doc, library, install and libraryupdate
		// add only the base; the rest add base and error. Because of this split, a null from the
		// topic or error lookup never enters the list.
		switch (this) {
		case general:
			paths.add(getTopicBundlePath());
			paths.add(getErrorBundlePath());
			break;
		
		case doc:
		case library:
		case install:
		case libraryupdate:
			break;
		
		default:
			paths.add(getErrorBundlePath());
		} 
		      
		return paths;
	}
	
	public static List<ResourceCategory> getRequiredCategories() {
		List<ResourceCategory> requiredCategories = new ArrayList<>(ResourceCategory.values().length);
		
		for (ResourceCategory category : ResourceCategory.values()) {
			if (!category.isOptional) {
				requiredCategories.add(category);
			}
		}
		return requiredCategories;
	}
	  
	public static boolean isErrorName(String name) {
		// Matches the names built by getErrorBundlePath, which end in "Error"; a null name throws.
		return name.endsWith("Error");
	}
	  
	public static boolean isTopicResourceName(String name) {
		return name.endsWith("TopicResource");
	}
}
