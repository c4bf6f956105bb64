/*
 * Encodes text by XORing each character with the next key from a stream seeded from key, and
 * writes each result as two characters, so the target receives twice the input length.
 */
package com.zentaria.util.classes;

import java.io.IOException;
import java.io.Writer;

public class EncodingWriter extends Writer {
	private Writer target;
	private KeyStream keyStream;
	
	public EncodingWriter(Writer target, int key) {
		super(target);
		this.target = target;
		this.keyStream = new LcgRandom(key);
	}
	
	@Override
	public void close() throws IOException {
		target.close();
	}
	
	@Override
	public void flush() throws IOException {
		target.flush();
	}

	@Override
	public void write(char[] cbuf, int offset, int length) throws IOException {
		// Each character is written as two characters in base 255, offset by 32
		char[] buf = new char[2 * length];
		for (int i = 0; i < length; i++) {
		    // Masking keeps c in 0..65535, so the high digit is at most 257 and every output
		    // character lies in 32..289; for example, c = 511 writes 32+1 and 32+2.
		    final long c = (cbuf[offset + i] ^ keyStream.nextKey()) & 0xFFFF;
			buf[2 * i] = (char)(32 + c % 255);
			buf[2 * i + 1] = (char)(32 + c / 255);
		}
		
		target.write(buf, 0, 2 * length);
	}
}
