/*
 * Static string encryption helper built around one shared CryptoHelper. One of the initialize
 * overloads must run first: it builds the cipher from an application id (the package name when
 * given a Context) and a service key, then sets the initialized flag. Until then, encrypt and
 * decrypt log a warning and return null. Each public call goes through a quiet wrapper, which logs
 * any failure and yields null, before reaching the method that calls the cipher.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.util.Base64;

import com.pridalio.android.gamebase.base.crypto.CryptoHelper;
import com.pridalio.android.gamebase.base.log.Logger;

public final class EncryptUtil {
    /**
     * Set only by createCipher and never cleared; a later initialize replaces the shared cipher
     * for every caller.
     */
    private static boolean initialized = false;
    private static CryptoHelper cipher;

    private EncryptUtil() {
    }

    private static String decryptQuietly(final String text) {
        String plainText = null;

        try {
            plainText = decodeText(text);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return plainText;
    }

    public static void initialize(Context context, final String serviceKey) {
        String packageName = context.getPackageName();

        createCipher(packageName, serviceKey);
    }

    public static void initialize(final String applicationId, final String serviceKey) {
        createCipher(applicationId, serviceKey);
    }

    /**
     * Null or empty input returns null without touching the cipher. Otherwise the whole string
     * goes to the cipher, and the bytes are read back with the charset the cipher reports.
     */
    private static String decodeText(String ecText) throws Exception {
        if (ecText == null || ecText.length() == 0) {
            return null;
        }

        String plainText;

        byte[] decodedBytes = cipher.decrypt(ecText);

        plainText = new String(decodedBytes, cipher.getCharset());

        return plainText;
    }

    private static void createCipher(final String applicationId, final String encPassword) {
        cipher = new CryptoHelper(applicationId, encPassword);

        initialized = true;
    }

    public static String decrypt(final String text) {
        if (!initialized) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");

            return null;
        }

        try {
            return decryptQuietly(text);
        } catch (Exception e) {
            Logger.e("EncryptUtil", e.getMessage());
        }

        return text;
    }

    private static String encryptQuietly(final String text) {
        String encryptedText = null;

        try {
            encryptedText = encryptText(text);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.w("EncryptUtil", "Exception : " + e.getMessage());
        }

        return encryptedText;
    }

    private static String encryptText(final String plainText) throws Exception {
        if (plainText == null || plainText.length() == 0) {
            return null;
        }

        // The output has three parts joined by the cipher's delimiter: ciphertext, IV, then salt.
        // Each part is Base64 without padding or line breaks, so a value looks like C<d>I<d>S.
        String padding = cipher.getDelimiter();
        byte[] encryptedBytes = cipher.encrypt(plainText);
        return Base64.encodeToString(encryptedBytes, Base64.NO_PADDING | Base64.NO_WRAP) + padding + Base64.encodeToString(cipher.getIv(), Base64.NO_PADDING | Base64.NO_WRAP) + padding + Base64.encodeToString(cipher.getSalt(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public static String encrypt(final String text) {
        if (!initialized) {
            Logger.w("EncryptUtil", "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");

            return null;
        }

        try {
            return encryptQuietly(text);
        } catch (Exception e) {
            Logger.e("EncryptUtil", e.getMessage());
        }

        return text;
    }
}
