package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.GlobalVar;

final class ResetDisconnectTask implements Runnable {
    final PaintActivity owner;

    ResetDisconnectTask(PaintActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reads GlobalVar.pos when it runs; the caller checked it only when queuing.
        GlobalVar.pos.disconnectBT();
    }
}
