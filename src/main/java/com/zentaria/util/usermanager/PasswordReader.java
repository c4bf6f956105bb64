package com.zentaria.util.usermanager;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

/**
 * Reads one password line byte by byte while a masking thread hides the echo.
 */
public class PasswordReader {

	public static final char[] readPasswordLine(InputStream in, String prompt)
			throws IOException {
		PasswordEchoMasker masker = new PasswordEchoMasker(prompt);

		String launcher = System.getProperty("eclipse.launcher");
		// No masking thread is started when the eclipse.launcher property ends in eclipse.exe or
		// eclipse.
		if (launcher == null ||		
				(!launcher.endsWith("eclipse.exe") && !launcher.endsWith("eclipse"))) {
			Thread thread = new Thread(masker);
			thread.start();
		}

		int c;
		int i = 0;
		char buf[], temp[];

		temp = new char[128]; // arbitrary length
		buf = temp;

		int bufLen = buf.length;
		int t;

		loop: while (true) {
			switch (c = in.read()) {
				case -1:
				case '\n':
					break loop;
				case '\r':
					// A CR ends the line only when followed by LF or end of input; otherwise the
					// byte read ahead is pushed back and the CR falls through to be stored.
					if ((t = in.read()) != '\n' && t != -1) {
						if (!(in instanceof PushbackInputStream)) {
							in = new PushbackInputStream(in);
						}
						((PushbackInputStream) in).unread(t);
					} else {
						break loop;
					}
				default:
					// bufLen counts free slots. Growth adds 128 chars: at i = 128 the new buffer
					// holds 256 and bufLen becomes 127, since this character takes one slot.
					if (--bufLen < 0) {
						// Create a new buffer
						buf = new char[i + 128];
						bufLen = buf.length - i - 1;
						System.arraycopy(temp, 0, buf, 0, i);
						// Clear the buffer, containing the old data
						Arrays.fill(temp, ' ');
						temp = buf;
					}
					// Each byte becomes one char, so multi-byte encodings are not decoded.
					buf[i++] = (char) c;
					break;
			}
		}

		// Stop masking of password
		masker.stopMasking();

		// An empty line or immediate end of input gives null, not an empty array.
		if (i == 0) {
			return null;
		}
		{
			// Return the password as a character array
			char passwd[] = new char[i];
			System.arraycopy(buf, 0, passwd, 0, i);
			// Clear the buffer, containing the password before returning
			Arrays.fill(buf, ' ');
			return passwd;
		}
	}
}
