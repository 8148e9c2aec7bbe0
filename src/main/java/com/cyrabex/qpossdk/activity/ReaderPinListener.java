/*
 * Keypad listener installed by ReaderMessageHandler case 61. An entered PIN goes to
 * GlobalVar.pos.sendPin inside the callback itself, with no task in between. Cancel calls
 * dismissPin on the activity.
 */
package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.view.OnPinInputListener;

/**
 * PIN listener that sends the entered PIN directly to GlobalVar.pos, unlike ReaderPinAsyncListener.
 */
final class ReaderPinListener
        implements OnPinInputListener {

    ReaderPinListener(ReaderMessageHandler handler,
                               final ReaderActivity activity) {
        this.messageHandler = handler;
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        this.activity.dismissPin();
    }

    @Override
    public final void onPasswordEntered(String pin) {
        Logger.i("native password");
        GlobalVar.pos.sendPin(pin);
    }

    final ReaderActivity activity;
    final ReaderMessageHandler messageHandler;
}
