/*
 * Declares a contract for a compiler configuration that supplies a name and class path entries.
 */
package com.zentaria.util.compile;

public interface CompilerConfig {
	String getName();

	String[] getClassPath();
	
}
