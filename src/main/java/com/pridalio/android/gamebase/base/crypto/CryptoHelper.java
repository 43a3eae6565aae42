/*
 * Encrypts text under a new random salt and IV on each call, and decrypts a three-part delimited
 * text back to bytes. Each AES key is derived with PBKDF2 from the combined app id and password.
 * encrypt stores its salt and IV in fields for the caller to read afterwards. decrypt takes both
 * from its input and touches no state. Both methods turn a null from AesCipher into a
 * GeneralSecurityException through check.
 */
package com.pridalio.android.gamebase.base.crypto;

import android.util.Base64;

import com.pridalio.android.crypto.AesCipher;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * AES/CBC with a key derived (PBKDF2) from the application id, a password and a random salt.
 * encrypt keeps the IV and salt it used (getIv, getSalt); decrypt takes the
 * "ciphertext, IV, salt" text that EncryptUtil writes, each part Base64 and joined by the delimiter.
 */
public final class CryptoHelper {
    /**
     * Base64 alphabets never contain "]", so splitting on it cannot cut inside a part.
     */
    private static final String DELIMITER = "]";
    private static final int ITERATIONS = 1000;
    /**
     * With SHA-1 PBKDF2 and 1000 rounds, 256 bits gives a 32-byte AES key.
     */
    private static final int KEY_BITS = 256;
    private static final int SALT_BYTES = 16;

    /**
     * Holds "appId:password", so appId "game" and password "pw" give the chars of "game:pw".
     */
    private final char[] password;
    /**
     * Null until the first encrypt; each encrypt replaces iv and salt, so read them before
     * encrypting again.
     */
    private byte[] iv;
    private byte[] salt;

    public CryptoHelper(final String appId, final String password) {
        this.password = (appId + ":" + password).toCharArray();
    }

    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }

    public String getDelimiter() {
        return DELIMITER;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getSalt() {
        return salt;
    }

    public byte[] encrypt(final String plainText) throws GeneralSecurityException {
        salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);
        iv = AesCipher.generateIv();
        // Plain text goes in as UTF-8 bytes, and decrypt returns raw bytes, so getCharset turns
        // them back into text.
        return check(AesCipher.encrypt(plainText.getBytes(getCharset()), deriveKey(salt), iv));
    }

    public byte[] decrypt(final String cipherText) throws GeneralSecurityException {
        String[] parts = cipherText.split(DELIMITER);
        // Anything but exactly three parts is rejected before any Base64 decoding, including text
        // with no delimiter at all.
        if (parts.length != 3) {
            throw new GeneralSecurityException("Not an encrypted value.");
        }
        byte[] data = Base64.decode(parts[0], Base64.NO_PADDING | Base64.NO_WRAP);
        byte[] dataIv = Base64.decode(parts[1], Base64.NO_PADDING | Base64.NO_WRAP);
        byte[] dataSalt = Base64.decode(parts[2], Base64.NO_PADDING | Base64.NO_WRAP);
        // Uses the IV and salt from the input rather than the fields, so decrypt needs no prior
        // encrypt.
        return check(AesCipher.decrypt(data, deriveKey(dataSalt), dataIv));
    }

    private byte[] deriveKey(final byte[] keySalt) throws GeneralSecurityException {
        // The same password and salt always derive the same key, which lets decrypt rebuild
        // encrypt's key from the stored salt.
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return factory.generateSecret(new PBEKeySpec(password, keySalt, ITERATIONS, KEY_BITS)).getEncoded();
    }

    private static byte[] check(final byte[] result) throws GeneralSecurityException {
        if (result == null) {
            throw new GeneralSecurityException("AES failed.");
        }
        return result;
    }
}
