package com.cyrabex.qpossdk.apis.openapi;

import android.os.Handler;

import com.cyrabex.qpossdk.apis.payserver.SetOrderResultNetImpl;

/**
 * 发送电子签购单: the reply is read as set_result's is (respcd and resperr only).
 */
public class SendReceiptImpl extends SetOrderResultNetImpl {

	public SendReceiptImpl(Handler handler) {
		super(handler);
	}
}
