package com.cyrabex.qpossdk.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class ReceiptTouchListener
        implements OnTouchListener
{
    ReceiptTouchListener(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Action 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL. Down sets isSending and starts
        // deleting; up or cancel clears isSending. Returning false leaves the touch to the view.
        switch (motionEvent.getAction())
        {
            case 0:
                this.activity.hideLight();
                this.activity.isSending = true;
                ReceiptActivity.vibrate(this.activity);
                ReceiptActivity.startBackgroundTask(this.activity);
                return false;
            case 1:
            case 3:
                this.activity.isSending = false;
                return false;
        }
        return false;
    }

    final ReceiptActivity activity;
}
