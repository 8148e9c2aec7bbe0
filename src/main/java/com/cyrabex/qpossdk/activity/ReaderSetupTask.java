package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.request.KeyLoader;

import java.util.HashMap;

final class ReaderSetupTask implements Runnable {
    final ReaderActivity activity;

    ReaderSetupTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // Trade type 5 loads its key data before the trade starts
            if (activity.tradeType == 5) {
                KeyLoader loader = new KeyLoader(
                        activity);
                // serverResult is filled before dealServerResponse; if loading throws, it is never
                // called, and the trade ends below with the server error instead.
                activity.serverResult = loader.load();
            }

            activity.dealServerResponse();
        } catch (Exception e) {
            e.printStackTrace();
            activity.serverResult = new HashMap();
            activity.handler.sendEmptyMessage(45);
        }
    }
}
