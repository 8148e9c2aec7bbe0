/*
 * Sends the init request through Initialize and routes the result to one listener callback:
 * timeout, failure or success. No callback fires if the listener asks to cancel. On success it
 * first copies the server's retry counts and time-outs into BaseApplication statics and marks the
 * app as initialised, so later trades use the new values.
 */
package com.cyrabex.qpossdk.base;

import android.content.Context;
import android.os.Handler;

import com.cyrabex.qpossdk.apis.payserver.Initialize;
import com.cyrabex.qpossdk.qfinterface.InitResultDealListener;

import java.util.HashMap;

/**
 * 初始化任务: sends the init request on a worker thread, applies the server settings and hands the
 * result to the listener.
 */
class InitTask implements Runnable {
    final BaseApplication app;
    final InitResultDealListener listener;
    final Context context;
    final Handler offlineDataHandler;

    InitTask(BaseApplication app, InitResultDealListener listener, Context context, Handler offlineDataHandler) {
        this.app = app;
        this.listener = listener;
        this.context = context;
        this.offlineDataHandler = offlineDataHandler;
    }

    @Override
    public void run() {
        HashMap result = new Initialize(context, offlineDataHandler).execute();
        // The cancel check comes after the request, so a cancelled init still sends it, but no
        // callback fires and no setting changes.
        if (listener.isNeedCancelRequest()) {
            return;
        }
        // Timeout is tested before error, so a timed-out result goes to doInitTimeOut even if
        // error is also true. The cast unboxes, so a missing key would throw.
        if (((Boolean) result.get("timeout")).booleanValue()) {
            listener.doInitTimeOut(result);
            return;
        }
        if (((Boolean) result.get("error")).booleanValue()) {
            listener.doInitFailed(result);
            return;
        }
        // Each setting arrives as a string. parseInt throws NumberFormatException on a missing or
        // non-numeric value, which ends run before setRanInit and before any callback.
        BaseApplication.REVERSAL_TIMES = Integer.parseInt((String) result.get("reversal_retries"));
        BaseApplication.RECEIPT_TIMES = Integer.parseInt((String) result.get("upload_retries"));
        BaseApplication.offlineTimeOut = Integer.parseInt((String) result.get("offline_timeout"));
        BaseApplication.onlineTimeOut = Integer.parseInt((String) result.get("online_timeout"));
        // The flag is set only after all four settings are stored.
        app.setRanInit(true);
        // update: 0 正常, 1 建议更新, 2 强制更新
        listener.doInitSuccess(Integer.parseInt((String) result.get("update")), result);
    }
}
