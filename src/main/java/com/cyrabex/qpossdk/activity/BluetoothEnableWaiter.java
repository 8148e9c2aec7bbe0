/*
 * Background runnable that blocks until the Bluetooth adapter is on, then sends the reader
 * screen's handler an empty message 35.
 */
package com.cyrabex.qpossdk.activity;

final class BluetoothEnableWaiter implements Runnable {
    final ReaderActivity activity;

    BluetoothEnableWaiter(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Keep asking the adapter to turn on until it reports enabled
        while (!activity.bluetoothAdapter.isEnabled()) {
            // Enabling is requested again on each pass, 2000 ms apart. An interrupt is printed and
            // the loop goes on, so only an enabled adapter ends the loop, and this must not run on
            // the UI thread.
            activity.bluetoothAdapter.enable();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        activity.handler.sendEmptyMessage(35);
    }
}
