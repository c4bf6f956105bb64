package com.zentaria.util.classes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.AESCipherImpl;

public abstract class CipherUtil {
	private static final String PASSWORD = "CIPHER_PASSWORD_PLACEHOLDER";

	public static URIConverter.Cipher getDefaultCipher()
			throws Exception {
		return createCipher(PASSWORD);
	}
	
	public static URIConverter.Cipher createCipher(String password)
			throws Exception {
		if (password == null || password.length() == 0) {
			throw new IllegalArgumentException("Internal error. Password cannot be null or empty.");
		}

		return new AESCipherImpl(password);
	}

	public static InputStream decryptStream(InputStream stream) {
		try {
			return getDefaultCipher().decrypt(stream);
		} catch (Exception e) {
			return stream;
		}
	}

	/**
	 * Tests whether the data decrypts to XML by checking if the decrypted
	 * text starts with the <?xml prefix.
	 * @param source the encrypted data
	 * @return true if the decrypted input is in XML format, false if not
	 * @throws Exception if an error occurs
	 */
	public static boolean isXmlData(byte[] source) throws Exception {
		byte[] buffer = new byte[source.length];
		int bytesRead = CipherUtil.getDefaultCipher().decrypt(new ByteArrayInputStream(source))
								.read(buffer, 0, buffer.length);
		if (bytesRead <= 0) {
			return false;
		}

		// Convert to string
		String test = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(buffer, 0, bytesRead)).toString().trim(); 
		return (bytesRead > 0) && test.startsWith("<?xml ");
	}
}
