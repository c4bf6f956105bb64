/*
 * Checks that a cipher bound to a key file creates a 16-byte key on first use, that a second
 * instance over the same file opens what the first sealed, and that a sealed buffer with one
 * changed byte is refused.
 */
package com.zentaria.util.crypto;

import static org.junit.jupiter.api.Assertions.*;

import com.zentaria.util.exceptions.FlException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyFileCipherTest {

	@TempDir
	Path dir;

	@Test
	void roundTripUnderAKeyFileMadeOnFirstUse() throws Exception {
		Path key = dir.resolve("key");
		byte[] plain = "hello".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = new KeyFileCipher(key).encrypt(plain);
		assertEquals(16, Files.size(key));
		// The sealed form is the plaintext plus 28 bytes, so the 5 bytes of "hello" give 12 + 5 +
		// 16 = 33.
		assertEquals(12 + 5 + 16, sealed.length);
		assertArrayEquals(plain, new KeyFileCipher(key).decrypt(sealed));

		// Flipping the lowest bit of the last byte must make decryption throw FlException rather
		// than return altered data.
		sealed[sealed.length - 1] ^= 1;
		assertThrows(FlException.class, () -> new KeyFileCipher(key).decrypt(sealed));
	}
}
