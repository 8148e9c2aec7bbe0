/*
 * Timer task that, when it fires on the Timer's thread, logs and then sends the reader screen's
 * handler a message with what 16 and arg1 12.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Message;

import com.cyrabex.qpossdk.utils.Logger;

import java.util.TimerTask;

final class NoDeviceTimerTask extends TimerTask {
    final ReaderActivity activity;

    NoDeviceTimerTask(ReaderActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        Logger.d("DIALOG_NO_USEFUL_DEVICE");

        // The handler carries the message over to its own thread.
        Message msg = Message.obtain();
        msg.what = 16;
        msg.arg1 = 12;
        this.activity.handler.sendMessage(msg);
    }
}
