/*
 * Keypad listener installed by ReaderMessageHandler case 64. Cancel closes the PIN view through
 * dismissPin. An entered PIN is wrapped in a PinVerifyTask and given to AsyncTaskExecutors, and
 * that task passes it to requestPinKeyAndEncrypt.
 */
package com.cyrabex.qpossdk.activity;

import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.view.OnPinInputListener;

final class ReaderPinAsyncListener
        implements OnPinInputListener
{
    ReaderPinAsyncListener(ReaderMessageHandler handler,
            final ReaderActivity activity)
    {
        this.messageHandler = handler;
        this.activity = activity;
    }

    @Override
    public final void onCancel()
    {
        this.activity.dismissPin();
    }

    @Override
    public final void onPasswordEntered(String pin)
    {
        Logger.i("native password");
        AsyncTaskExecutors.executeTask(new PinVerifyTask(this, pin));
    }

    final ReaderActivity activity;
    final ReaderMessageHandler messageHandler;
}
