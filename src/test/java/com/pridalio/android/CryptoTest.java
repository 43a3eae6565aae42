/*
 * Checks the crypto helpers under Robolectric. SecurePreferences must not store plaintext, yet a
 * fresh instance must read its values back. The hash helpers must give fixed digests, and AES, RSA
 * and HMAC must round-trip or match a fixed output.
 */
package com.pridalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.pridalio.android.crypto.AesCipher;
import com.pridalio.android.crypto.Hmac;
import com.pridalio.android.crypto.RsaCipher;
import com.pridalio.android.security.HashAlgorithm;
import com.pridalio.android.util.ByteUtils;
import com.pridalio.android.util.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void securePreferencesStoreNoPlainText() {
        Application app = RuntimeEnvironment.getApplication();
        SecurePreferences preferences = new SecurePreferences(app, "test.secure");
        preferences.putString("name", "secret-value");
        preferences.putInt("count", 42);

        // Reads the raw stored string past SecurePreferences to prove the plain value is not in
        // it.
        String stored = (String) app.getSharedPreferences("test.secure", Context.MODE_PRIVATE).getAll().get("name");
        assertNotNull(stored);
        assertFalse(stored.contains("secret-value"));

        // A second instance on the same file derives the same key, so reading through it shows
        // nothing depends on the first object's state.
        SecurePreferences reopened = new SecurePreferences(app, "test.secure");
        assertEquals("secret-value", reopened.getString("name", null));
        assertEquals(42, reopened.getInt("count", 0));
        reopened.remove("name");
        // After remove, the fallback argument comes back.
        assertEquals("fallback", reopened.getString("name", "fallback"));
    }

    @Test
    public void hashesOfKnownInput() throws Exception {
        // Each digest's toString is compared with a lowercase hex string for the same input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashAlgorithm.md5().hash("abc").toString());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashAlgorithm.sha1().hash("abc").toString());
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HashAlgorithm.sha256().hash("abc").toString());
    }

    @Test
    public void ciphersRoundTrip() throws Exception {
        byte[] data = "round trip".getBytes(StandardCharsets.UTF_8);
        byte[] key = AesCipher.generateKey(128);
        byte[] iv = AesCipher.generateIv();
        assertArrayEquals(data, AesCipher.decrypt(AesCipher.encrypt(data, key), key));
        // Covers both encrypt and decrypt overloads: once with the IV left to AesCipher and once
        // with it passed explicitly.
        assertArrayEquals(data, AesCipher.decrypt(AesCipher.encrypt(data, key, iv), key, iv));

        // Keys go through encode and parse before use, so the test also fails if key serialization
        // loses data.
        KeyPair pair = RsaCipher.generateDefaultKeyPair();
        byte[] encrypted = RsaCipher.encryptRsa(data,
                RsaCipher.parsePublicKey(RsaCipher.encodePublicKey(pair.getPublic())));
        assertArrayEquals(data, RsaCipher.decryptRsa(encrypted,
                RsaCipher.parsePrivateKey(RsaCipher.encodePrivateKey(pair.getPrivate()))));

        // RFC 4231, test case 2
        byte[] mac = Hmac.hmacSha256("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII),
                "Jefe".getBytes(StandardCharsets.US_ASCII));
        // The digest is checked through ByteUtils.toHexString, which this assertion also
        // exercises.
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                ByteUtils.toHexString(mac));
    }
}
