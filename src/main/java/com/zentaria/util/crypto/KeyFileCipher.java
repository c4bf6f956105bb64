/*
 * Encrypts and decrypts byte arrays with AES-GCM under a key kept in a file. Each public call
 * reads the key through loadKey, which writes a new random key file when the path is missing or
 * empty. The call then runs the static cipher routine. Output is a fresh 12-byte IV followed by
 * the ciphertext and tag, and decrypt reads that same layout back, so both sides need the same key
 * file.
 */
package com.zentaria.util.crypto;

import com.zentaria.util.classes.CsPermission;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FileUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyFileCipher {

    /**
     * The key is read on every encrypt and decrypt and not cached, so replacing the file changes
     * the key for later calls.
     */
    private Path keyPath;
    private static final int IV_LENGTH = 12;
    /**
     * GCM tag size in bits, giving a 16-byte tag on each ciphertext. The same value also sets the
     * generated key size to 128 bits.
     */
    private static final int TAG_LENGTH = 128;
    private static final int PADDING_LENGTH = 8;
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";

    public KeyFileCipher(Path keyPath) {
        this.keyPath = keyPath;
    }

    public byte[] encrypt(byte[] input) {
        try {
            return encrypt(input, loadKey(keyPath));
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    public byte[] decrypt(byte[] input) {
        try {
            return decrypt(input, loadKey(keyPath));
        } catch (BadPaddingException ex) {
            throw new FlException(ex);
        } catch (IllegalBlockSizeException ex) {
            throw new FlException(ex);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static byte[] encrypt(byte[] bytes, SecretKey key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call keeps repeated encryptions of one input distinct. For example,
        // a 5-byte input yields 12 + 5 + 16 = 33 bytes.
        RANDOM.nextBytes(iv);
        GCMParameterSpec params = new GCMParameterSpec(TAG_LENGTH, iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, params);
        byte[] encrypted = cipher.doFinal(bytes);
        // Output layout: IV followed by ciphertext with authentication tag
        return ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array();
    }

    private static byte[] decrypt(byte[] bytes, SecretKey key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // Input must hold at least the IV and the 16-byte authentication tag
        if (bytes.length < IV_LENGTH + 16) {
            throw new FlException("#Failed to decrypt");
        }
        // The IV is taken from the first 12 bytes. The rest, ciphertext plus tag, is decrypted and
        // verified in one doFinal.
        GCMParameterSpec params = new GCMParameterSpec(TAG_LENGTH, bytes, 0, IV_LENGTH);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, params);
        return cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
    }

    private static SecretKeySpec loadKey(Path keyPath) {
        return new SecretKeySpec(loadOrCreateKeyBytes(keyPath), "AES");
    }

    private static byte[] loadOrCreateKeyBytes(Path keyPath) {
        // CsPermission.check runs first, and the file access then happens inside
        // AccessController.doPrivileged.
        CsPermission.check(CsPermission.DO_PRIVILEGED);
        return AccessController.doPrivileged((PrivilegedAction<byte[]>) () -> {
            if (Files.exists(keyPath)) {
                try {
                    byte[] keyBytes = Files.readAllBytes(keyPath);
                    // An empty key file is deleted and replaced by a newly generated key instead
                    // of being used.
                    if (keyBytes.length != 0) {
                        return keyBytes;
                    }
                    Files.delete(keyPath);
                } catch (IOException e) {
                    throw new FlException( "Could_not_read_file");
                }
            }
            try {
                KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                keyGen.init(TAG_LENGTH);
                byte[] keyBytes = keyGen.generateKey().getEncoded();
                writeKeyFile(keyPath, keyBytes);
                return keyBytes;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Encryption Failed");
            }
        });
    }

    private static void writeKeyFile(Path keyPath, byte[] keyBytes) {
        try {
            // createFile throws if the file already exists, which ends as FlException.
            // restrictToOwner runs on the still-empty file before the key bytes are written.
            Files.createFile(keyPath);
            FileUtils.restrictToOwner(keyPath);
            Files.write(keyPath, keyBytes, StandardOpenOption.WRITE);
        } catch (IOException e) {
            throw new FlException("Could_not_create_file");
        }
    }

}
