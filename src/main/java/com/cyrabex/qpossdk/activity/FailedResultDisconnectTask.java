package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.GlobalVar;

final class FailedResultDisconnectTask implements Runnable {

    final FailedResultActivity activity;

    FailedResultDisconnectTask(FailedResultActivity activity) {
        this.activity = activity;
    }

    /**
     * Disconnects Bluetooth through the shared GlobalVar.pos. The work happens on whichever thread
     * runs this task.
     */
    @Override
    public final void run() {
        GlobalVar.pos.disconnectBT();
    }
}
