/*
 * Tests the first character of a vendor string against fixed letters, returning false for an empty
 * string.
 */
package com.zentaria.util.license;

import java.util.Locale;

public class VendorPrefixChecks {

	/**
	 * Case-sensitive, unlike the other checks: only a lowercase 't' or 'a' matches.
	 */
	public static boolean startsWithTOrA(String vendorString) {
		if ( vendorString.isEmpty() ) {
			return false;
		}
		char c = vendorString.charAt(0);
		if ( c == 't' || c == 'a' ) {
			return true;
		}
		return false;
	}

	public static boolean startsWithT(String vendorString) {
		if ( vendorString.isEmpty() ) {
			return false;
		}
		
		String vendorStringC = vendorString.toUpperCase(Locale.ENGLISH);
		char c = vendorStringC.charAt(0);
		if ( c == 'T' ) {
			return true;
		}
		return false;
	}

	public static boolean startsWithA(String vendorString) {
		if ( vendorString.isEmpty() ) {
			return false;
		}
		
		String vendorStringC = vendorString.toUpperCase(Locale.ENGLISH);
		char c = vendorStringC.charAt(0);
		if ( c == 'A' ) {
			return true;
		}
		return false;
	}
	
	/** 
	 * Checks whether the vendor string starts with "D," (the letter in either case).
	 */
	public static boolean startsWithDComma(String vendorString) {
		// Null and one-character strings are rejected before charAt(1) is reached.
		if ( vendorString == null || vendorString.length() < 2 ) {
			return false;
		}
		char c = vendorString.toUpperCase(Locale.ENGLISH).charAt(0);
		if ( c == 'D' && vendorString.charAt(1) == ',' ) {
			return true;
		}
		return false;
	}
	
}
