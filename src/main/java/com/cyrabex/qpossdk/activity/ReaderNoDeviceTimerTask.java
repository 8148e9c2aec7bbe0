package com.cyrabex.qpossdk.activity;

import android.os.Message;

import com.cyrabex.qpossdk.utils.Logger;

import java.util.TimerTask;

final class ReaderNoDeviceTimerTask extends TimerTask {
    final ReaderActivity activity;

    ReaderNoDeviceTimerTask(ReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Same as NoDeviceTimerTask: posts message 16 with arg1 12 to the handler from the Timer
     * thread.
     */
    public final void run() {
        Logger.d("DIALOG_NO_USEFUL_DEVICE");

        Message msg = Message.obtain();
        msg.what = 16;
        msg.arg1 = 12;
        this.activity.handler.sendMessage(msg);
    }
}
