/*
 * Lets the field take touches without opening the soft keyboard. The input type is cleared, the
 * event is handed to the EditText, then the saved input type is put back.
 */
package com.cyrabex.qpossdk.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.EditText;

final class ReceiptEditTouchListener implements OnTouchListener
{
    public ReceiptEditTouchListener(ReceiptActivity activity, EditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }

    public final boolean onTouch(View v, MotionEvent event)
    {
        int inputType = this.editText.getInputType();
        this.editText.setInputType(0);
        this.editText.onTouchEvent(event);
        this.editText.setInputType(inputType);
        // Returning true consumes the event, so the view's own touch handling does not run a
        // second time.
        return true;
    }

    private EditText editText;
    final ReceiptActivity activity;
}
