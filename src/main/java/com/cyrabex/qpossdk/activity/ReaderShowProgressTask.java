package com.cyrabex.qpossdk.activity;

import android.view.View;

final class ReaderShowProgressTask implements Runnable {
    final ReaderDelayedShowTask owner;

    ReaderShowProgressTask(ReaderDelayedShowTask owner) {
        this.owner = owner;
    }

    public final void run() {
        // checkReaderOnResume runs before frameLayout becomes visible, both on the handler's thread.
        owner.activity.checkReaderOnResume();
        owner.activity.frameLayout.setVisibility(View.VISIBLE);
    }
}
