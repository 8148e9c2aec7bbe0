package com.cyrabex.qpossdk.activity;

import android.view.MotionEvent;
import android.view.View;

final class NextTouchListener implements View.OnTouchListener {
    final PaintActivity activity;

    NextTouchListener(PaintActivity activity) {
        this.activity = activity;
    }

    /**
     * On finger lift the signature goes to the confirm screen, but only once the pad holds a
     * stroke; with none the tip stays shown and nothing happens.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && activity.signView.signStokeNum() > 0) {
            activity.showConfirmSign();
        }

        return true;
    }
}
