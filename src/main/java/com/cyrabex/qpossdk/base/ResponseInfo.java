/*
 * Mutable holder for a response status, message and reply text; getStatus returns -1 until
 * setStatus is called.
 */
package com.cyrabex.qpossdk.base;

public final class ResponseInfo {
	private int status = -1;

	private String message;

	private String reply;

	public final int getStatus() {
		return this.status;
	}

	public final void setStatus(int code) {
		this.status = code;
	}

	public final void setMessage(String strMessage) {
		this.message = strMessage;
	}

	public final String getReply() {
		return this.reply;
	}

	public final void setReply(String strReply) {
		this.reply = strReply;
	}
}
