package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click handler that ends the repeal through finishWithResult (the cancel button).
 */
final class RepealOrderCancelClickListener
        implements OnClickListener
{
    RepealOrderCancelClickListener(RepealOrderActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View paramView)
    {
        this.activity.finishWithResult();
    }

    final RepealOrderActivity activity;
}
