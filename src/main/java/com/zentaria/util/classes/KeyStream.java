package com.zentaria.util.classes;

public interface KeyStream {
	/**
	 * @return the next key in the stream
	 */
	long nextKey();
}
