package com.zentaria.util.renderer;

/**
 * Represents a block serialization of a renderer communication object, where each
 * block is a byte array.
 */
public interface BlockSerialization {

	
	
	/**
	 * Index selects one block; bounds are set by the implementation.
	 */
	byte[] getBlock(int index);
	
	
}
