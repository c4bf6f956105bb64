/*
 * Lookup table for FileScheme instances. schemesByTag maps each tag to its scheme, and tagsByName
 * lists the tags under each scheme name in registration order. findScheme takes the name before
 * "://" and tries the scope-qualified tag, then the bare name. If both fail, it falls back to the
 * latest tag registered under that name, logging a warning for an unscoped or foreign-scope use.
 * The sentinel messages are compared by reference.
 */
package com.zentaria.util.classes;

import com.zentaria.util.interfaces.FileScheme;
import com.zentaria.util.interfaces.FileSystemService;
import com.zentaria.util.logger.FlLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SchemeRegistry {


	private static final Collection<String> allowedSchemes = new HashSet<String>();
	static {
		allowedSchemes.add("file");
		allowedSchemes.add("jar");
		allowedSchemes.add("http");
		allowedSchemes.add("https");
	}
	
	private final Map<String,List<String>> tagsByName = new HashMap<String,List<String>>();
	private final Map<String,FileScheme> schemesByTag = new HashMap<String, FileScheme>();
	
	public void register(FileScheme newScheme) {
		// A repeated tag replaces the earlier scheme in the map, but the tag is appended to the
		// name list again.
		schemesByTag.put(newScheme.getTag(), newScheme);
		List<String> allWithName = tagsByName.get(newScheme.getName());
		if(allWithName == null) {
			allWithName = new ArrayList<String>();
			tagsByName.put(newScheme.getName(), allWithName);
		}
		allWithName.add(newScheme.getTag());
	}
	
	public void unregister(FileScheme fileScheme) {
		String tag = fileScheme.getTag();
		String schemeName = fileScheme.getName();
		// A tag equal to the scheme name is removed from the map only once no tags remain under
		// that name.
		if(!tag.equals(schemeName))
			schemesByTag.remove(tag);
		List<String> allWithName = tagsByName.get(schemeName);
		if(allWithName != null) {
			allWithName.remove(tag);
			if(allWithName.size() == 0) {
				tagsByName.remove(schemeName);
				schemesByTag.remove(tag);
			}
		}
	}
	
	public void clear() {
		schemesByTag.clear();
		tagsByName.clear();
	}
	
	
	public FileScheme findScheme(String url, String scopeTagOrMsg) {
		if(url == null) return null;
		int schemeIdx = url.indexOf("://");
		// An index below 1 rules out both a missing "://" and an empty scheme name.
		if(schemeIdx < 1) return null;
		String schemeIdentifier = url.substring(0, schemeIdx);
	   
		
		FileScheme result = null;
		// This is a reference comparison, so only the constant object itself skips the scoped
		// lookup.
		if(scopeTagOrMsg != FileSystemService.NO_CONTEXT_SCHEMES_MSG) {
			String tag = qualifyTag(schemeIdentifier, scopeTagOrMsg);
			result = schemesByTag.get(tag);
		}
		
		if(result == null)
			result = schemesByTag.get(schemeIdentifier);
		
		//If no global scheme is specifically registered with that name, 
		//check if we support it, but with a scope.
		if(result == null) {
			
			if(scopeTagOrMsg == FileSystemService.NO_CONTEXT_SCHEMES_MSG) //Incorrect access of context-sensitive scheme
			{
				if(!allowedSchemes.contains(schemeIdentifier))	{
					FlLogger.warning(
							"Tried to access the context-sensitive file scheme '" + schemeIdentifier + "' when it is forbidden.");
				}
			}
			else //scheme is scoped, check if it is registered to the scope
			{
				List<String> tags = tagsByName.get(schemeIdentifier);
				if(tags != null && tags.size() > 0) {
					// The most recently registered tag for this name is used.
					String tag = tags.get(tags.size()-1);
					result = schemesByTag.get(tag);
					//Tag must be registered to current model tag
					if(result != null) {
						if(scopeTagOrMsg == null) {
							FlLogger.warning(
								"Retrieving a file scheme registered to a model tag, '" + result.getTag() 
								+ "' but no model tag was given.");
						} else if(scopeTagOrMsg != FileSystemService.OTHER_MODEL_SCHEMES_MSG) {
							FlLogger.warning(
									"Using a file scheme with tag '" + result.getTag()
									+ "' not registered to the given model tag '" + scopeTagOrMsg + "'.");
							// A scope naming another model gets null; a null scope or
							// OTHER_MODEL_SCHEMES_MSG still gets the scheme.
							return null; 
						}
					}
					
				}
			}
		}
		return result;
	}
	
	
	public static String qualifyTag(String tag, String modelTag) {
		// The plugin tag is never qualified; otherwise, for example, qualifyTag("db", "m1") gives
		// "m1.db".
		if("plugin://".equals(tag + "://"))
			return tag;
		if(modelTag == null || modelTag.length() <= 0)
			return tag;
		return modelTag + "." + tag;
	}

}
