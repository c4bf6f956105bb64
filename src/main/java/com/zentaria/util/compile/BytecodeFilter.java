package com.zentaria.util.compile;

/**
 * Interface for filtering classes on their bytecode.
 */
public interface BytecodeFilter {
	
	/**
	 * Returns true to accept a class given its raw class file bytes.
	 */
	boolean accepts(byte[] data);
	
}
