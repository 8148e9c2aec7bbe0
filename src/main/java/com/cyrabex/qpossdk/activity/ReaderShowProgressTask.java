package com.cyrabex.qpossdk.activity;

import android.view.View;

final class ReaderShowProgressTask implements Runnable {
    final ReaderDelayedShowTask owner;

    ReaderShowProgressTask(ReaderDelayedShowTask owner) {
        this.owner = owner;
    }

    public final void run() {
        // showProgress runs before progressView becomes visible, both on the handler's thread.
        owner.activity.showProgress();
        owner.activity.progressView.setVisibility(View.VISIBLE);
    }
}
