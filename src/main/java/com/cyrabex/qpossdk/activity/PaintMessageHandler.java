/*
 * Message handler for the signature screen. The screen is given to the WeakHandler constructor and
 * comes back as the reference argument of onMessage. Message 1 opens TradeProcessActivity and
 * finishes the signature screen, and every other message is ignored.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.os.Message;

import com.cyrabex.qpossdk.base.WeakHandler;

final class PaintMessageHandler extends WeakHandler {
    public PaintMessageHandler(PaintActivity reference) {
        super(reference);
    }

    @Override
    public void onMessage(Message msg, Object reference) {
        PaintActivity activity = (PaintActivity) reference;

        // Messages that arrive after the screen is marked destroyed are dropped, so no activity is
        // started from a dead screen.
        if(activity.destroyed) {
            return;
        }

        switch (msg.what) {
        case 1:
            Intent intent = new Intent();
            intent.setClass(activity, TradeProcessActivity.class);
            activity.startActivity(intent);
            activity.finish();

            break;
        default:
            break;
        }
    }
}
