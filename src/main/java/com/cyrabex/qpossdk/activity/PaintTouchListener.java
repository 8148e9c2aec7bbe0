package com.cyrabex.qpossdk.activity;

import android.view.MotionEvent;
import android.view.View;

final class PaintTouchListener implements View.OnTouchListener {
    final PaintActivity activity;

    PaintTouchListener(PaintActivity activity) {
        this.activity = activity;
    }

    /**
     * Only finger lift clears the signature view; returning true consumes every event, down and
     * move included.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            activity.signView.clearPaintPad();

            break;
        default:
            break;
        }

        return true;
    }
}
