package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.AppState;
import com.cyrabex.qpossdk.base.AppState2;
import com.cyrabex.qpossdk.base.ReaderCallback;

final class ReaderInitTask implements Runnable {
    final ReaderActivity activity;

    ReaderInitTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Poll until the POS side reports ready
        while (!AppState.posReady) {
            try {
                // Checks every 200 ms with no timeout; an interrupt is logged and the wait goes
                // on.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The callback gets its trade parameters, handler and activity before initListener
        // registers it.
        AppState2.messageHandler = new ReaderCallback(activity);
        AppState2.messageHandler.setTradeParams(activity.tradeAmount,
                activity.tradeInfo, activity.tradeExtras,
                activity.tradeType);

        AppState2.messageHandler.setHandler(activity.handler);
        AppState2.messageHandler.setActivity(activity);

        AppState2.posService
                .initListener(AppState2.messageHandler);

        // In reader mode 2 the Bluetooth link is dropped right after the listener is registered.
        if (AppState.config.getReaderMode() == 2) {
            AppState2.posService.disconnectBT();
        }
    }
}
