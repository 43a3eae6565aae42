/*
 * Wraps a private SharedPreferences file and encrypts every string before storing it. putString
 * writes a fresh IV followed by the AesCipher ciphertext, Base64 without line breaks, and
 * getString splits that layout back apart; the int methods store decimal text through the same
 * path. The key is a SHA-256 hash of the package name, "/" and the file name, so a new instance on
 * the same file reads what an earlier one wrote.
 */
package com.pridalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pridalio.android.crypto.AesCipher;
import com.pridalio.android.security.HashAlgorithm;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * SharedPreferences whose values are stored AES-encrypted (CBC, a fresh IV in front of each
 * value), with a key derived from the app's package and the file's name.
 */
public class SecurePreferences {

    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final byte[] key;

    public SecurePreferences(Context context, String fileName) {
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            this.key = HashAlgorithm.sha256().hash(context.getPackageName() + "/" + fileName).toBytes();
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 algorithm becomes an unchecked exception, so the constructor
            // declares none.
            throw new IllegalStateException(e);
        }
    }

    public String getString(String key, String defaultValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        byte[] data = Base64.decode(stored, Base64.NO_WRAP);
        // A stored value of 16 bytes or fewer has no ciphertext after the IV, so the default is
        // returned.
        if (data.length <= IV_LENGTH) {
            return defaultValue;
        }
        byte[] plain = AesCipher.decrypt(Arrays.copyOfRange(data, IV_LENGTH, data.length), this.key,
                Arrays.copyOf(data, IV_LENGTH));
        // A null result from AesCipher.decrypt also yields the default.
        return plain == null ? defaultValue : new String(plain, StandardCharsets.UTF_8);
    }

    public void putString(String key, String value) {
        // Null removes the key, so a later read gives the caller's default.
        if (value == null) {
            remove(key);
            return;
        }
        byte[] iv = AesCipher.generateIv();
        byte[] encrypted = AesCipher.encrypt(value.getBytes(StandardCharsets.UTF_8), this.key, iv);
        byte[] data = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
        preferences.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    public int getInt(String key, int defaultValue) {
        String value = getString(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
