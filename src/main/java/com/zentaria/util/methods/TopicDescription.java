package com.zentaria.util.methods;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.logger.FlLogger;

public class TopicDescription {

    public static String getTopicDescription(String entryName, int physicsDimension, boolean axi, boolean useEnglish) {

	// A dimension of -1 asks for the top-level entry only.
	boolean bLookingForTopLevel = (physicsDimension == -1);
	String modifier = (bLookingForTopLevel ? "" : Integer.toString(physicsDimension)) + (axi ? "axi" : "");

	String foundString;
	// First try to find an entry with the specified modifier.
	if (!"".equals(modifier))
	{
	    // Lookup order is name{dim+axi}, then name{axi}, then the plain name. Dimension 2 with axi
	    // tries "2axi", then "axi", then "".
	    if (!"".equals(foundString = lookupLocalized(entryName, modifier, useEnglish)))
	    {
		return foundString;
	    }
	}

	if (!bLookingForTopLevel && axi)
	{
	    // Modifier with the dimension was not found, try just 'axi'.
	    if (!"".equals(foundString = lookupLocalized(entryName, "axi", useEnglish)))
	    {
		return foundString;
	    }
	}

	// Both modifiers were not found, try top-level.
	if (!"".equals(foundString = lookupLocalized(entryName, "", useEnglish)))
	{
	    return foundString;
	}

	// A missing entry is logged only in develop mode. Callers always get "".
	if (SystemUtil.isDevelop())
	{
	    FlLogger.info("Missing topic description resource '" + entryName + "'.");
	}
	return "";
    }

    private static String lookupLocalized(String entryName, String modifier, boolean useEnglish) {
	// A modifier is added to the key as name{modifier}.
	String modifiedName = ("".equals(modifier) ? entryName : entryName + "{" + modifier + "}");

	String entryText = "";
	if (useEnglish ? FlLocale.hasEnglishResource(modifiedName) : FlLocale.hasResource(modifiedName))
	{
	    String foundTopic = (useEnglish ? FlLocale.getEnglishString(modifiedName) : FlLocale
		    .getString(modifiedName));
	    String redirectTo = null;

	    // An entry starting with a reference to the unmodified entry gets that entry's text prepended.
	    if ((null != modifier) && foundTopic.startsWith(redirectTo = "${" + entryName + "}")
		    && (useEnglish ? FlLocale.hasEnglishResource(entryName) : FlLocale.hasResource(entryName)))
	    {
		String parent = (useEnglish ? FlLocale.getEnglishString(entryName) : FlLocale.getString(entryName));
		entryText = FlLocale.removeInternalDescription(parent)
			+ foundTopic.substring(redirectTo.length());
	    }
	    else
	    {
		entryText = FlLocale.removeInternalDescription(foundTopic);
	    }
	}

	return entryText;
    }
}
