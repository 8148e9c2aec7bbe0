package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.utils.Logger;

final class ReaderWorkKeyTask implements Runnable {
    final ReaderActivity activity;

    ReaderWorkKeyTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // Needs serverResult loaded first; if it is null, the exception is caught and no update is
            // sent.
            String digitalEnvelope = (String) activity.serverResult
                    .get("digital_envelope");

            Logger.w("pos.udpateWorkKey");
            GlobalVar.pos
                    .udpateWorkKey(digitalEnvelope);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
