package com.cyrabex.qpossdk.activity;

/**
 * Deletes the character before the cursor repeatedly until the touch-up handler clears isSending.
 */
final class ReceiptDeleteRunnable
        implements Runnable
{
    ReceiptDeleteRunnable(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        ReceiptActivity.sendInputMessage(this.activity);
        // repeats every 100 ms after an initial delay while the touch is held
        long lastDeleteTime = System.currentTimeMillis() + 500L;
        while (this.activity.isSending)
        {
            if (System.currentTimeMillis() - lastDeleteTime > 100L)
            {
                ReceiptActivity.sendInputMessage(this.activity);
                lastDeleteTime = System.currentTimeMillis();
            }
        }
    }

    final ReceiptActivity activity;
}
