/*
 * Finds and caches an AnnotationValueSource from a fixed extension point id, taking the first
 * contributor that PluginUtil returns.
 */
package com.zentaria.util.classes;

import com.zentaria.util.interfaces.AnnotationValueSource;
import com.zentaria.util.methods.PluginUtil;

public class TestAnnotationEvaluatorLocator 
{
	private static final String pluginId = "com.zentaria.util.cstestannotationevaluatorcontributor";
	private static AnnotationValueSource instance = null;
	
	public static AnnotationValueSource getTestAnnotationEvaluator()
	{
		// While no contributor has been found, instance stays null and every call repeats the
		// lookup.
		if (instance == null) 
		{
			AnnotationValueSource[] selectedContributors = PluginUtil.getExtensionObjects(pluginId, AnnotationValueSource.class);
			if (selectedContributors.length > 0)
				instance = selectedContributors[0];
		}
		return instance;
	}
}
