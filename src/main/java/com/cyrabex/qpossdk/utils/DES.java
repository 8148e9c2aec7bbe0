/*
 * Single DES in ECB mode with no padding, so the data length must be a multiple of 8 bytes or
 * doFinal throws.
 */
package com.cyrabex.qpossdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单DES（ECB，无填充），8字节密钥
 */
public class DES {
	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		return crypt(Cipher.ENCRYPT_MODE, key, data);
	}

	/**
	 * decrypt wraps checked crypto failures in IllegalArgumentException, while encrypt passes them
	 * to the caller unchanged.
	 */
	public static byte[] decrypt(byte[] key, byte[] data) {
		try {
			return crypt(Cipher.DECRYPT_MODE, key, data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "DES"));
		return cipher.doFinal(data);
	}
}
