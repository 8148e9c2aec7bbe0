package com.cyrabex.qpossdk.activity;

/**
 * Scrolls the receipt to the bottom repeatedly until the touch-up handler clears isSending.
 */
final class ReceiptScrollRunnable
        implements Runnable
{
    ReceiptScrollRunnable(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        ReceiptActivity.scrollToBottom(this.activity);
        // repeats every 100 ms after an initial delay while the touch is held
        long l1 = System.currentTimeMillis() + 500L;
        while (this.activity.isSending)
        {
            if (System.currentTimeMillis() - l1 > 100L)
            {
                ReceiptActivity.scrollToBottom(this.activity);
                l1 = System.currentTimeMillis();
            }
        }
    }

    final ReceiptActivity activity;
}
