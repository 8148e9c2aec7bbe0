/*
 * Background runnable that waits for the POS layer to report ready. It then builds a new
 * MyPosListener for the reader screen, feeds it the trade's client number, amount, date-time and
 * type, and registers it with the shared pos object.
 */
package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.base.MyPosListener;

final class ReaderInitTask implements Runnable {
    final ReaderActivity activity;

    ReaderInitTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Poll until the POS side reports ready
        while (!BaseApplication.isPosInit) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        GlobalVar.listener = new MyPosListener(activity);
        GlobalVar.listener.initListener(activity.clientNum,
                activity.amountString, activity.txDateTime,
                activity.tradeType);

        // The handler and context are set before the listener is handed to pos, so it is fully set
        // up when registered.
        GlobalVar.listener.setHandler(activity.handler);
        GlobalVar.listener.setContext(activity);

        GlobalVar.pos
                .initListener(GlobalVar.listener);

        // In reader mode 2, the Bluetooth link is dropped after the listener is registered.
        if (BaseApplication.dataEngine.getReaderMode() == 2) {
            GlobalVar.pos.disconnectBT();
        }
    }
}
