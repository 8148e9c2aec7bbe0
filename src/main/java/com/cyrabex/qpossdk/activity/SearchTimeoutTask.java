package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.utils.Logger;

import java.util.TimerTask;

final class SearchTimeoutTask extends TimerTask {

    final ChooseDeviceSearchRunnable searchRunnable;

    SearchTimeoutTask(ChooseDeviceSearchRunnable searchRunnable) {
        this.searchRunnable = searchRunnable;
    }

    /**
     * The progress bar is marked finished and not searching before notifyDeviceCount runs, so that
     * call sees the search as over.
     */
    @Override
    public final void run() {
        Logger.i("stopSearchDevice.....finish");
        searchRunnable.activity.scanner.discoveryFinished = true;
        searchRunnable.activity.scanner.discovering = false;
        searchRunnable.activity.notifyDeviceCount();
        Logger.i("bluerrr", "afterSearchFinish.....");
    }
}
