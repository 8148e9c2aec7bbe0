/*
 * Marks the light animation as busy. isSubmitting is true from the start to the end of the
 * animation it listens to, and at the end lightFadeOut starts on the light view.
 * ReceiptFocusListener reads isSubmitting before showing the light.
 */
package com.cyrabex.qpossdk.activity;

import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

final class ReceiptFadeInAnimationListener
        implements AnimationListener
{
    ReceiptFadeInAnimationListener(ReceiptActivity activity)
    {
        this.activity = activity;
    }

    public final void onAnimationEnd(Animation animation)
    {
        this.activity.isSubmitting = false;
        this.activity.lightView.startAnimation(this.activity.lightFadeOut);
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationStart(Animation animation)
    {
        this.activity.isSubmitting = true;
    }

    final ReceiptActivity activity;
}
