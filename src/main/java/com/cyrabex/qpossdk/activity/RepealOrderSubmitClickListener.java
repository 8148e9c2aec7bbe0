package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Click handler that submits the repeal through RepealOrderActivity.submit.
 */
final class RepealOrderSubmitClickListener
        implements OnClickListener
{
    RepealOrderSubmitClickListener(RepealOrderActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View paramView)
    {
        this.activity.submit();
    }

    final RepealOrderActivity activity;
}
