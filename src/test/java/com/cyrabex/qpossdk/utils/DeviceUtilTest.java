package com.cyrabex.qpossdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceUtilTest {

	@Test
	public void aShortOrMissingNameCountsAsAnUnknownVersion() {
		assertTrue(DeviceUtil.ifQPOS345("MPOS-1"));
		assertTrue(DeviceUtil.ifQPOS345(null));
		assertFalse(DeviceUtil.ifQPOS345("MPOS01-0001"));
	}
}
