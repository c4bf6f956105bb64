/*
 * Wraps input and output streams in AES ciphers, using either a key built into the class or key
 * bytes from the caller, and also turns a password into a 16-byte key and makes random tokens. The
 * shared cipher created at class load is only a template. Each wrapping call asks for a new Cipher
 * with the same transformation, initialises it for the requested direction and hands it to a
 * CipherInputStream or CipherOutputStream. If the template could not be created, stream wrapping
 * fails with a RuntimeException.
 */
package com.zentaria.util.classes;

import com.zentaria.util.logger.FlLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility methods for encryption and decryption of data (through streams)
 * and key derivation.
 */
public abstract class CipherUtil2 {

    /**
     * Raw bytes of the built-in key, 16 bytes long, which is the AES-128 key size; defaultKeySpec
     * reads them when first needed.
     */
    private static byte[] keyBytes    = new byte[]
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0, 0 };

    /**
     * Shared generator behind randomToken.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * Built on first use by defaultKeySpec and reused after that.
     */
    private static SecretKeySpec defaultKey;
    /**
     * Only its algorithm string is used: each stream gets its own Cipher, so open streams never
     * share one instance's mode and block state.
     */
    private static Cipher        cipher;

    static {
        try {
            // ECB with PKCS5 padding needs no IV, so the init calls below pass only a key. On
            // failure the exception is only logged and cipher stays null, which both init methods
            // turn into a RuntimeException.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        } catch (NoSuchAlgorithmException e) {
            FlLogger.logException(e);
        } catch (NoSuchPaddingException e) {
            FlLogger.logException(e);
        }
    }

    private static SecretKeySpec keySpec(final byte[] bytes) {

        // Ensure the byte array is not null
        if (bytes == null) {
            throw new IllegalArgumentException("Internal error. Byte key must not be null.");
        }

        // SecretKeySpec rejects an empty array, but the key length is only checked when a cipher
        // is initialised. For example, a 10-byte array fails there with an InvalidKeyException,
        // which is rethrown as a RuntimeException.
        return new SecretKeySpec(bytes, "AES");
    }

    /**
     * Return the embedded (bytes) key spec using AES encryption.
     */
    private static SecretKeySpec defaultKeySpec() {

        // Created on the first request and cached for every later call.
        if (defaultKey == null) {
            defaultKey = new SecretKeySpec(keyBytes, "AES");
        }
        return defaultKey;
    }

    public static InputStream decryptStream(InputStream aStream) {

        return initDecryptStream(aStream, defaultKeySpec());
    }

    public static InputStream decryptStream(InputStream aStream, byte[] aKey) {

        return initDecryptStream(aStream, keySpec(aKey));
    }

    private static InputStream initDecryptStream(InputStream aStream, SecretKeySpec aKey) {

        if (cipher != null) {
            try {
                Cipher streamCipher = Cipher.getInstance(cipher.getAlgorithm());
                streamCipher.init(Cipher.DECRYPT_MODE, aKey);
                // Decrypts lazily as the caller reads; closing the returned stream also closes
                // aStream.
                return new CipherInputStream(aStream, streamCipher);
            } catch (GeneralSecurityException ie) {
                throw new RuntimeException("Internal save packages not properly initialized", ie);
            }
        } else {
            throw new RuntimeException("Internal load packages not properly initialized");
        }
    }

    public static OutputStream encryptStream(OutputStream aStream) {

        return initEncryptStream(defaultKeySpec(), aStream);
    }

    public static OutputStream encryptStream(OutputStream aStream, byte[] aKey) {

        return initEncryptStream(keySpec(aKey), aStream);
    }

    private static OutputStream initEncryptStream(SecretKeySpec aKey, OutputStream aStream) {

        if (cipher != null) {
            try {
                Cipher streamCipher = Cipher.getInstance(cipher.getAlgorithm());
                streamCipher.init(Cipher.ENCRYPT_MODE, aKey);
                // The ciphertext is complete only after the returned stream is closed, which
                // writes the final padded block and closes aStream.
                return new CipherOutputStream(aStream, streamCipher);
            } catch (GeneralSecurityException ie) {
                throw new RuntimeException("Internal save packages not properly initialized", ie);
            }
        } else {
            throw new RuntimeException("Internal save packages not properly initialized");
        }
    }

    /** Generates a key of a specific length from a String. The length
     * can be 128 bits at the moment. */
    public static byte[] deriveKey(String password, int bits) {

        // Ensure the password is neither null nor empty
        if (password == null || password.length() == 0) {
            throw new IllegalArgumentException("Internal error. Password must not be null or empty.");
        }

        // Try to derive the key
        byte[] key = null;
        // Only a size of 128 is accepted; any other bits value throws.
        switch (bits) {
        case 128:
            key = new byte[128 / 8];
            int passwordLength = password.length();
            // Runs over the longer of key and password, so every character is used and every key
            // byte is touched. With password "ab", key bytes 0..15 become 'a','b','a','b',…; with
            // a 20-character password, characters 16 to 19 are XORed onto key[0] to key[3].
            for (int i = 0; i < Math.max(key.length, passwordLength); i++) {
                // The compound XOR narrows to byte, so only the low 8 bits of each char count.
                key[i % key.length] ^= password.charAt(i % passwordLength);
            }
            break;
        default:
            throw new IllegalArgumentException("Wrong number of bits");
        }

        return key;
    }

    // Tokens

    public static String randomToken() {

        // A non-negative 64-bit random number written in base 32, at most 13 digits; leading zero
        // bits are not padded, so tokens can be shorter.
        return (new BigInteger(64, random)).toString(32);
    }

}
