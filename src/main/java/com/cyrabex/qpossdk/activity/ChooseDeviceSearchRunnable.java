/*
 * Starts device discovery through scanner for ChooseDeviceActivity, unless the search was aborted
 * or the activity finished. It also schedules a SearchTimeoutTask on searchTimer for 10 seconds
 * later.
 */
package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.utils.Logger;

final class ChooseDeviceSearchRunnable implements Runnable {

    final ChooseDeviceActivity activity;

    ChooseDeviceSearchRunnable(ChooseDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.searchAborted && !activity.finished) {
            // startTime is recorded before discovery, so later elapsed readings count from the
            // search start.
            activity.startTime = System.currentTimeMillis();
            activity.scanner.startDiscovery(activity.deviceAdapter);
            Logger.i("bluerrr", "searchDevice.....");
            activity.searchTimer.schedule(new SearchTimeoutTask(this), 10000L);
        }
    }
}
