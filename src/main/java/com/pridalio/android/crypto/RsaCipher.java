/*
 * Generates RSA key pairs, converts keys to and from X.509 (public) and PKCS#8 (private) bytes,
 * and encrypts or decrypts with PKCS#1 v1.5 padding. Every method except the two encoders catches
 * failures, prints the trace and returns null, so callers must null-check.
 */
package com.pridalio.android.crypto;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCipher
{

	private static final String rsaAlgorithm = "RSA";

	private static final String rsaTransformation = "RSA/ECB/PKCS1Padding";

	private static final int defaultKeySize = 2048;

	public static KeyPair generateDefaultKeyPair()
	{
		return generateKeyPair(defaultKeySize);
	}

	public static KeyPair generateKeyPair(int keySize)
	{
		try
		{
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance(rsaAlgorithm);
			// An unsupported size such as 0 throws InvalidParameterException, which this catch
			// does not handle.
			keyGen.initialize(keySize, new SecureRandom());

			return keyGen.generateKeyPair();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static PublicKey parsePublicKey(byte[] publicKey)
	{
		try
		{
			return KeyFactory.getInstance(rsaAlgorithm).generatePublic(new X509EncodedKeySpec(publicKey));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] encodePrivateKey(PrivateKey privateKey)
	{
		// The spec returns the bytes it wraps, so the result feeds parsePrivateKey when the key's
		// own format is PKCS#8.
		return new PKCS8EncodedKeySpec(privateKey.getEncoded()).getEncoded();
	}

	public static byte[] encodePublicKey(PublicKey publicKey)
	{
		return new X509EncodedKeySpec(publicKey.getEncoded()).getEncoded();
	}

	public static byte[] decryptRsa(byte[] encryptedRsa, PrivateKey privateKey)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(rsaTransformation);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);

			return cipher.doFinal(encryptedRsa);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static byte[] encryptRsa(byte[] originalRsa, PublicKey publicKey)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(rsaTransformation);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);

			// PKCS1Padding caps input at the modulus size minus 11 bytes: with 2048 bits, 256 − 11
			// = 245 bytes; longer input fails and returns null.
			return cipher.doFinal(originalRsa);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public static PrivateKey parsePrivateKey(byte[] privateKey)
	{
		try
		{
			return KeyFactory.getInstance(rsaAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(privateKey));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

}
