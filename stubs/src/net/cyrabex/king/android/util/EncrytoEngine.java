/*
 * Stand-in for the outside library class net.cyrabex.king.android.util.EncrytoEngine, which no registry here
 * serves. It is not that library. It has the one member the SDK calls: pinenc, on the phone-PIN path
 * (ReaderActivity.requestPinKeyAndEncrypt). It builds an ISO 9564 format-0 PIN block from the card number
 * and the PIN and encrypts it with triple DES (ECB) under the PIN key the gateway gave (GetPinKey "pinkey",
 * hex text), through JCE. A masked card-number digit ('*') counts as 0. aesKey, clisn and psamId are taken
 * and not used.
 */
package net.cyrabex.king.android.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncrytoEngine {

	/** All arguments are text bytes (pan, pin, pinKey as hex, ...); returns the 8-byte encrypted PIN block. */
	public byte[] pinenc(byte[] pan, byte[] pin, byte[] pinKey, byte[] aesKey, byte[] clisn, byte[] psamId)
			throws Exception {
		String account = new String(pan, StandardCharsets.US_ASCII).replaceAll("\\D", "0");
		String digits = new String(pin, StandardCharsets.US_ASCII);
		if (!digits.matches("\\d{4,12}")) {
			throw new IllegalArgumentException("pin: 4-12 digits");
		}
		// the 12 rightmost digits of the card number without its check digit
		account = "000000000000" + account.substring(0, Math.max(0, account.length() - 1));
		byte[] block = hex(("0" + Integer.toHexString(digits.length()) + digits + "FFFFFFFFFFFFFF").substring(0, 16));
		byte[] panField = hex("0000" + account.substring(account.length() - 12));
		for (int i = 0; i < 8; i++) {
			block[i] ^= panField[i];
		}
		byte[] key = hex(new String(pinKey, StandardCharsets.US_ASCII).trim());
		if (key == null || (key.length != 8 && key.length != 16 && key.length != 24)) {
			throw new IllegalArgumentException("pinKey: 16, 32 or 48 hex digits");
		}
		byte[] tdes = new byte[24];
		for (int i = 0; i < 24; i++) {
			// two keys are used as k1 k2 k1, one as k1 k1 k1
			tdes[i] = key[i % key.length];
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tdes, "DESede"));
		return cipher.doFinal(block);
	}

	private static byte[] hex(String s) {
		if (!s.matches("([0-9A-Fa-f]{2})*")) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
