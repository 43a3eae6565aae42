package com.pridalio.android.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
	/**
	 * AES 알고리즘
	 */
	private static final String aesAlgorithm = "AES";

	/**
	 * AES ECB mode
	 */
	private static final String ecbMode = "ECB";

	/**
	 * AES CBC mode
	 */
	private static final String cbcMode = "CBC";

	public static byte[] decrypt(byte[] encryptedData, byte[] aesKey)
	{
		return runDecryption(aesAlgorithm + "/" + ecbMode + "/PKCS5Padding", encryptedData, aesKey, null);
	}

	/**
	 * AES를 이용하여 입력 데이터를 복호화한다.
	 *
	 * @param encryptedData 암호화된 데이터
	 * @param aesKey AES 키
	 * @param encryptionIV Encryption IV
	 * @return AES를 이용하여 복호화된컨텐스트
	 */
	public static byte[] decrypt(byte[] encryptedData, byte[] aesKey, byte[] encryptionIV)
	{
		return runDecryption(aesAlgorithm + "/" + cbcMode + "/PKCS5Padding", encryptedData, aesKey, encryptionIV);
	}

	public static byte[] encrypt(byte[] inputData, byte[] aesKey)
	{
		return runEncryption(aesAlgorithm + "/" + ecbMode + "/PKCS5Padding", inputData, aesKey, null);
	}

	/**
	 * AES를 이용하여 입력 데이터를 암호화한다.
	 *
	 * @param inputData 암호화할 데이터
	 * @param aesKey AES 키
	 * @param encryptionIV Encryption IV
	 * @return AES를 이용하여 암호화된 컨텐츠
	 */
	public static byte[] encrypt(byte[] inputData, byte[] aesKey, byte[] encryptionIV)
	{
		return runEncryption(aesAlgorithm + "/" + cbcMode + "/PKCS5Padding", inputData, aesKey, encryptionIV);
	}

	public static byte[] generateIv()
	{
		byte[] aesKey = new byte[16];
		new SecureRandom().nextBytes(aesKey);
		return new IvParameterSpec(aesKey).getIV();
	}

	public static byte[] generateKey(int bitLength)
	{
		try
		{
			KeyGenerator keyGen = KeyGenerator.getInstance(aesAlgorithm);
			keyGen.init(bitLength);

			return keyGen.generateKey().getEncoded();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * AES를 이용하여 입력 데이터를 암호화한다.
	 *
	 * @param inputData 암호화할 데이터
	 * @param aesKey AES 키
	 * @param encryptionIV Encryption IV
	 * @return AES를 이용하여 암호화된 컨텐츠
	 */
	private static byte[] runEncryption(String algorithm, byte[] inputData, byte[] aesKey, byte[] encryptionIV)
	{
		try
		{
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, aesAlgorithm);
			IvParameterSpec iv = null;

			if (encryptionIV != null)
			{
				iv = new IvParameterSpec(encryptionIV);
			}

			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

			return cipher.doFinal(inputData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * AES를 이용하여 입력 데이터를 복호화한다.
	 *
	 * @param encryptedData 암호화된 데이터
	 * @param aesKey AES 키
	 * @param encryptionIV Encryption IV
	 * @return AES를 이용하여 복호화된컨텐스트
	 */
	private static byte[] runDecryption(String algorithm, byte[] encryptedData, byte[] aesKey, byte[] encryptionIV)
	{
		try
		{
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey, aesAlgorithm);
			IvParameterSpec iv = null;

			if (encryptionIV != null)
			{
				iv = new IvParameterSpec(encryptionIV);
			}

			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			return cipher.doFinal(encryptedData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

}
