/*
 * Resets and rebuilds the shared card-reader service. Any existing GlobalVar.pos has audio closed,
 * Bluetooth disconnected and the reader reset. A new QPOSService for the given communication mode
 * then replaces it and is bound to the activity. Exceptions in either step are printed, not
 * rethrown.
 */
package com.cyrabex.qpossdk.activity;

import com.dspread.xpos.QPOSService;
import com.dspread.xpos.QPOSService.CommunicationMode;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.utils.Logger;

final class PosInitRunnable implements Runnable {
    final CommunicationMode mode;
    final BaseQfTradeActivity activity;

    PosInitRunnable(BaseQfTradeActivity activity, CommunicationMode mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void run() {
        try {
            if (GlobalVar.pos != null) {
                GlobalVar.pos.closeAudio();
                GlobalVar.pos.disconnectBT();
                GlobalVar.pos.resetQPOS();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("--------------------pos reset faild");
        }
        // This second try runs even when the reset above failed, so a new instance is still
        // attempted.
        try {
            GlobalVar.pos = QPOSService.getInstance(this.mode);
            GlobalVar.pos.setConext(activity);
            // isPosInit becomes true only if getInstance and setConext both return without
            // throwing.
            BaseApplication.isPosInit = true;
            Logger.w("--------------------pos init");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
