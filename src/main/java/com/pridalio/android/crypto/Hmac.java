/*
 * Computes HMAC-SHA256 over a byte array with raw key bytes: the public method fixes the algorithm
 * name, and a private helper builds the key, initializes a new Mac and signs.
 */
package com.pridalio.android.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac
{

	private static final String hmacAlgorithm = "HmacSHA256";

	private static byte[] computeHmac(String algorithm, byte[] dataToSign, byte[] keyBytes)
			throws NoSuchAlgorithmException, InvalidKeyException
	{
		Mac mac = Mac.getInstance(algorithm);
		SecretKeySpec secretKey = new SecretKeySpec(keyBytes, algorithm);

		// A key the Mac rejects throws InvalidKeyException to the caller.
		mac.init(secretKey);

		return mac.doFinal(dataToSign);
	}

	public static byte[] hmacSha256(byte[] dataToSign, byte[] aesKey)
			throws NoSuchAlgorithmException, InvalidKeyException
	{
		return computeHmac(hmacAlgorithm, dataToSign, aesKey);
	}

}
