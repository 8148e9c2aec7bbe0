package com.cyrabex.qpossdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Base64Test {

	@Test
	public void aByteOutsideAsciiIsSkippedOrRefused() {
		byte[] text = "QU\u00e9JD".getBytes(StandardCharsets.UTF_8);
		assertEquals("ABC", new String(Base64.decode(text), StandardCharsets.US_ASCII));
		assertFalse(Base64.isArrayByteBase64(text));
	}
}
