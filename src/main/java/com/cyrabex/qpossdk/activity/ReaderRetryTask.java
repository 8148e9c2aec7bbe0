/*
 * Runnable that waits 2000 ms, then calls checkDeviceOrSearch on the activity it reaches through
 * its owning click listener. An interrupt or any other exception skips the check.
 */
package com.cyrabex.qpossdk.activity;

final class ReaderRetryTask implements Runnable {
    final ReaderRetryClickListener owner;

    ReaderRetryTask(ReaderRetryClickListener owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            Thread.sleep(2000);

            owner.activity.checkDeviceOrSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
