/*
 * Message handler for the success result screen that only logs. what 1 logs the bundle's success
 * string and what 4 logs its http_error code, and all other codes are ignored.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Bundle;
import android.os.Message;

import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Logger;

final class SuccessResultHandler extends WeakHandler {
    public SuccessResultHandler(SuccessResultActivity context) {
        super(context);
    }

    @Override
    public final void onMessage(Message msg, Object context) {
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 1:
                if (bundle != null) {
                    String ret = bundle.getString("success");
                    Logger.w("ret:" + ret);
                }
                break;
            case 4:
                // msg.getData never returns null, and getInt gives 0 when http_error is absent.
                int error = bundle.getInt("http_error");
                Logger.w("error:" + error);
                break;
        }
    }
}
