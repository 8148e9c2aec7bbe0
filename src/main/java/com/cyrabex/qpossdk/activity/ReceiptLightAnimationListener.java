/*
 * Sets isConfirmed while its animation runs. At the end it clears the flag, starts lightFadeIn on
 * the light view and hides iv_light; 4 is View.INVISIBLE, which keeps the view's layout space.
 */
package com.cyrabex.qpossdk.activity;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ReceiptLightAnimationListener
        implements AnimationListener
{
    ReceiptLightAnimationListener(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    public final void onAnimationEnd(Animation animation)
    {
        this.activity.isConfirmed = false;
        this.activity.lightView.startAnimation(this.activity.lightFadeIn);
        this.activity.findViewById(this.activity.id("iv_light")).setVisibility(4);
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        this.activity.isConfirmed = true;
    }

    final ReceiptActivity activity;
}
