/*
 * Checks getRightTCK by computing the expected DES key independently with standard JCE calls. The
 * key is the MD5 of the terminal id, stretched to 24 bytes for Triple DES. It decrypts the 16-byte
 * encrypted key, and the two 8-byte halves of the result are XORed together. The result must equal
 * BaseApplication.DES_KEY.
 */
package com.cyrabex.qpossdk.base;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

	@Test
	public void getRightTckDecryptsTheTerminalsKey() throws Exception {
		String termId = "20000000000000000042";
		byte[] tck = new byte[16];
		for (int i = 0; i < tck.length; i++) {
			// The sample key bytes are i*37+11 cast to a byte. For example, byte 0 is 0x0B, byte 1
			// is 0x30, and byte 7 is 270, which wraps to 0x0E.
			tck[i] = (byte) (i * 37 + 11);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : tck) {
			hex.append(String.format("%02X", b));
		}

		BaseApplication.getInstance(RuntimeEnvironment.getApplication()).getRightTCK(termId, hex.toString());

		byte[] md5 = MessageDigest.getInstance("MD5").digest(termId.getBytes());
		byte[] key = new byte[24];
		// The 16 digest bytes followed by their first 8 again make the 24-byte K1 K2 K1 key that
		// DESede needs.
		System.arraycopy(md5, 0, key, 0, 16);
		System.arraycopy(md5, 0, key, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		byte[] plain = cipher.doFinal(tck);
		byte[] expected = new byte[8];
		for (int i = 0; i < 8; i++) {
			// XORing byte i with byte i+8 folds the 16 decrypted bytes into the 8 expected key
			// bytes.
			expected[i] = (byte) (plain[i] ^ plain[i + 8]);
		}
		assertArrayEquals(expected, BaseApplication.DES_KEY);
	}
}
