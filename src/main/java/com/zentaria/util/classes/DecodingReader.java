/*
 * Reverses the EncodingWriter format: source text is read in pairs, each pair is rebuilt into one
 * value, and that value is XORed with a key stream seeded from the same key, so both sides must
 * consume keys in step.
 */
package com.zentaria.util.classes;

import java.io.IOException;
import java.io.Reader;

public class DecodingReader extends Reader {
	private Reader source;
	private KeyStream keyStream;
	
	public DecodingReader(Reader source, int key) {
		super(source);
		this.source = source;
		this.keyStream = new LcgRandom(key);
	}
	
	@Override
	public void close() throws IOException {
		source.close();
	}
	
	@Override
	public int read(char[] cbuf, int offset, int length) throws IOException {
		// Each decoded character is stored as two characters in the source
		char[] buf = new char[2 * length];
		final int len = source.read(buf, 0, 2 * length);
		for (int i = 0; i < len; i += 2) {
			// Low digit plus 255 times high digit, each less 32; the pair (33, 34) gives 1 + 255 *
			// 2 = 511.
			final int c = buf[i] - 32 + 255 * (buf[i + 1] - 32);
			cbuf[offset + i / 2] = (char)(c ^ keyStream.nextKey());
		}
		
		return len < 0 ? len : len / 2;
	}
}
