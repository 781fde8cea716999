/*
 * Animator listener for slideTransitionRight that, when the slide ends, hides the panel that moved
 * out (transparent and GONE) and then makes the activity's buttons clickable again.
 */
package com.ixdator.android.plslibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class PanelFadeOutBackListener
        extends AnimatorListenerAdapter
{
    public final View view;
    public final PLsConsentActivity activity;



    public PanelFadeOutBackListener(
            final View view,
            final PLsConsentActivity activity
    )
    {
        this.view = view ;
        this.activity = activity ;
    }



    @Override
    public void onAnimationEnd(
            final Animator animation
                             )
    {
        // The next slide undoes this by setting alpha 1 and VISIBLE on both panels.
        view.setAlpha( 0.0f ) ;
        view.setVisibility( View.GONE ) ;
        activity.setButtonsClickable( true ) ;
    }
}
