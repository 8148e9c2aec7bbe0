package com.cyrabex.qpossdk.network;

/**
 * json_return codes the listeners put in their bundle besides 1 (parsed reply) and -1 (bad reply).
 */
public class Constants {
	/** No reply within the listener's time-out. */
	public static final int TIME_OUT = 3;
}
