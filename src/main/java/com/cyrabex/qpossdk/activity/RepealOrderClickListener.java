package com.cyrabex.qpossdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class RepealOrderClickListener
        implements OnClickListener
{
    RepealOrderClickListener(RepealOrderActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
      // Message 7 is sent to the activity's handler before the swipe starts.
      this.activity.handler.sendEmptyMessage(7);
      RepealOrderActivity.startSwipe(this.activity);
    }

    final RepealOrderActivity activity;
}
