package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.AppState2;

final class ResetDisconnectTask implements Runnable {
    final PaintResetListener owner;

    ResetDisconnectTask(PaintResetListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads posService when it runs; the caller checked it only when queuing.
        AppState2.posService.disconnectBT();
    }
}
