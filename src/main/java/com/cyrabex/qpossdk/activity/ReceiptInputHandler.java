/*
 * Handles message 1 by deleting the character just before the cursor in phoneInput and copying the
 * field's text into phoneNumber. Any other number is ignored.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Message;
import android.text.Editable;

import com.cyrabex.qpossdk.base.WeakHandler;

final class ReceiptInputHandler
        extends WeakHandler {
    public ReceiptInputHandler(ReceiptActivity receiptActivity) {
        super(receiptActivity);
    }

    @Override
    public final void onMessage(Message msg, Object activity) {
        ReceiptActivity receiptActivity = (ReceiptActivity) activity;
        Editable editable;
        switch (msg.what) {
            default:
                return;
            case 1:
                int index = receiptActivity.phoneInput.getSelectionStart();
                editable = receiptActivity.phoneInput.getEditableText();
                // At index 0, or -1 when there is no selection, nothing is deleted, but
                // phoneNumber is still refreshed from the field.
                if (index > 0) {
                    editable.delete(index - 1, index);
                }
                receiptActivity.phoneNumber = editable.toString();
                break;
        }
    }
}
