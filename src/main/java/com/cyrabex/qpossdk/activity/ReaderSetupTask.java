package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.request.KeyLoader;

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
                // keyData is filled before startTrade; if loading throws, startTrade is never
                // called.
                activity.keyData = loader.load();
            }

            activity.startTrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
