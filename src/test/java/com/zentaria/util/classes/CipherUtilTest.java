/*
 * Round-trips a small XML document through two ciphers: CipherUtil2 with a key derived from a
 * password, and the default EMF URIConverter cipher from CipherUtil.
 */
package com.zentaria.util.classes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.eclipse.emf.ecore.resource.URIConverter;
import org.junit.jupiter.api.Test;

/** The embedded keys are placeholders: only that what is encrypted decrypts back. */
class CipherUtilTest {

	@Test
	void streamsDecryptWhatTheyEncrypt() throws Exception {
		byte[] plain = "<?xml version=\"1.0\"?><a/>".getBytes();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] key = CipherUtil2.deriveKey("pw", 128);
		try (OutputStream out = CipherUtil2.encryptStream(buf, key)) {
			out.write(plain);
		}
		// Decrypting with the same derived key must give back the exact plain bytes.
		assertArrayEquals(plain, CipherUtil2.decryptStream(new ByteArrayInputStream(buf.toByteArray()), key).readAllBytes());

		buf.reset();
		URIConverter.Cipher cipher = CipherUtil.getDefaultCipher();
		OutputStream out = cipher.encrypt(buf);
		out.write(plain);
		// The EMF cipher is finished before the stream closes, and the encrypted bytes are then
		// expected to pass isXmlData.
		cipher.finish(out);
		out.close();
		assertTrue(CipherUtil.isXmlData(buf.toByteArray()));
		assertArrayEquals(plain, CipherUtil.decryptStream(new ByteArrayInputStream(buf.toByteArray())).readAllBytes());
	}
}
