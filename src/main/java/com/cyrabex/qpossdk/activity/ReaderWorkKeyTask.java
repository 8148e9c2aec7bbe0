package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.AppState2;
import com.cyrabex.qpossdk.utils.Logger;

final class ReaderWorkKeyTask implements Runnable {
    final ReaderActivity activity;

    ReaderWorkKeyTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // Needs keyData loaded first; if it is null, the exception is caught and no update is
            // sent.
            String digitalEnvelope = (String) activity.keyData
                    .get("digital_envelope");

            Logger.w("pos.udpateWorkKey");
            AppState2.posService
                    .udpateWorkKey(digitalEnvelope);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
