/*
 * Turns a cleartext password into its stored form. The chars are split into bytes behind a fixed
 * prefix, hashed once with SHA-256, rehashed ITERATIONS more times, and the final digest is
 * returned as Base64 chars. No state changes between calls, so equal inputs always give equal
 * outputs, and create is just a shorthand for the constructor.
 */
package com.zentaria.util.usermanager.impl;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.internal.CsPlugin;
import com.zentaria.util.usermanager.PasswordCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * <p>PasswordHasher class.</p>
 * 
 */
public class PasswordHasher implements PasswordCodec {
    
    /**
     * <p>Constructor for PasswordHasher.</p>
     */
    public PasswordHasher() { }
    
    /**
     * <p>create.</p>
     *
     * @return a {@link com.zentaria.util.usermanager.PasswordCodec} object.
     */
    public static PasswordCodec create() {
        return new PasswordHasher();
    }
    
    private final byte[] salt = {0, 0, 0, 0, 0, 0, 0, 0};

    // Number of extra hashing rounds applied to the salted digest
    private static final int ITERATIONS = 1272;

    /** {@inheritDoc} */
    @Override
    public char[] encode(char[] cleartext) {
        MessageDigest hasher = null;
        try {
            hasher = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            CsPlugin.throwError(new FlException("Could not find a way to encrypt a password"));
        }
        
        hasher.reset();
        byte[] input = combine(salt, cleartext);
        hasher.update(input);
        // The byte copy of the cleartext is zeroed as soon as the digest has consumed it; the
        // caller's char array is left as it was.
        Arrays.fill(input, (byte) 0);

        byte[] secret = hasher.digest();
        
        // Each round digests the previous 32-byte digest, so ITERATIONS + 1 SHA-256 passes are
        // made in total.
        for (int i = 0; i < ITERATIONS; i++) {
            hasher.reset();
            hasher.update(secret);
            secret = hasher.digest();
        }
        
        // 32 bytes encode to 44 Base64 characters, one '=' pad included.
        String hashedBase64 = Base64.getEncoder().encodeToString(secret);
        
        return hashedBase64.toCharArray();
    }

    // Appends each char as two bytes, high byte first, after the prefix bytes.
    private byte[] combine(byte[] prefix, char[] chars) {
        // Each char takes two bytes, so an 8-byte prefix and three chars give 8 + 2 * 3 = 14
        // bytes.
        byte[] result = new byte[prefix.length + 2 * chars.length];
        for (int i = 0; i < prefix.length; i++) {
            result[i] = prefix[i];
        }
        for (int i = 0; i < chars.length; i++) {
            // Example: 'A' (0x0041) becomes the bytes 0x00 then 0x41.
            result[2 * i + prefix.length] = (byte) ((chars[i] & 0xFF00) >> 8);
            result[2 * i + 1 + prefix.length] = (byte) (chars[i] & 0x00FF);
        }
        return result;
    }
}
