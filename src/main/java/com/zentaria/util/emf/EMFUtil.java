package com.zentaria.util.emf;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Methods relating to the Eclipse Modeling Framework (EMF).
 */
public class EMFUtil {
	private static Pattern keyPattern = Pattern
			.compile("/@[a-zA-Z]+\\[key='([^']+)'\\]");


	/**
	 * This will return an array of bridge compatible URIs given EMF URIs
	 *  
	 * @param inStrings An array of uris. Can be null and it is returned if that is the case.
	 * @return A new array of bridge compatible URIs unless inStrings == null and inStrings are returned.
	 */
	public static String[] translateEMFURIs(String... inStrings) {
		if(inStrings == null) {
			return inStrings;
		}
		return Arrays.stream(inStrings).map(str -> translateEMFURI(str)).toArray(String[]::new);
	}
	
	/**
	 * Solo version of {@link EMFUtil#translateEMFURIs(String...)}
	 */
	public static String translateEMFURI(String emfUri) {

		if(emfUri == null) {
			return emfUri;
		}
		// Only a URI that ends in "/@selection" and also contains "@dataset" loses that suffix
		// here; it then gets the "localselection:" prefix at the end.
		boolean isSorted = emfUri.endsWith("/@selection") && emfUri.contains("@dataset");
		if(isSorted){
			emfUri= emfUri.substring(0, emfUri.length() - "/@selection".length());
		}
		
		String translated = emfUri.replaceAll("/@value", "");

		// Keys are rewritten before "@" is removed, because the pattern needs "/@". For example,
		// "//@model/@geom[key='g1']" becomes "//@model/g1", then "//model/g1", then "/model/g1".
		translated = keyPattern.matcher(translated).replaceAll("/$1").replaceAll("@","").replaceFirst("//", "/");
		if(isSorted) {
			translated = "localselection:" + translated;
		}
		return translated;
	}

}
