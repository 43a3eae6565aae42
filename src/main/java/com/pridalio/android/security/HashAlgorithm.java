/*
 * Wraps a MessageDigest algorithm name so callers can hash a string or bytes in one call and read
 * the digest as raw bytes or hex text. The name is only checked when hash runs, so an unknown name
 * throws NoSuchAlgorithmException there, not in the constructor.
 */
package com.pridalio.android.security;

import com.pridalio.android.util.ByteUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashAlgorithm {

    private static final String MD5_ALGORITHM = "MD5";
    private static final String SHA1_ALGORITHM = "SHA-1";
    private static final String SHA256_ALGORITHM = "SHA-256";

    private final String algorithm;

    public HashAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public static HashAlgorithm md5() {
        return new HashAlgorithm(MD5_ALGORITHM);
    }

    public static HashAlgorithm sha1() {
        return new HashAlgorithm(SHA1_ALGORITHM);
    }

    public static HashAlgorithm sha256() {
        return new HashAlgorithm(SHA256_ALGORITHM);
    }

    public HashValue hash(String data) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, so the same text can hash differently
        // where that charset differs.
        return hash(data.getBytes());
    }

    public HashValue hash(byte[] data) throws NoSuchAlgorithmException {
        // A new MessageDigest is fetched on every call, so no digest state carries over between
        // calls.
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.update(data);
        return new HashValue(digest.digest());
    }

    public static class HashValue {
        private final byte[] digest;

        private HashValue(byte[] digest) {
            this.digest = digest;
        }

        public byte[] toBytes() {
            // Returns the stored array itself, so changes made by the caller also change what
            // toString prints.
            return digest;
        }

        @Override
        public String toString() {
            return ByteUtils.toHexString(digest);
        }
    }
}
