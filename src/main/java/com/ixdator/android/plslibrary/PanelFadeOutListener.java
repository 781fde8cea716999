/*
 * Animator listener for slideTransitionLeft that, when the slide ends, hides the panel that moved
 * out (transparent and GONE) and makes the activity's buttons clickable again.
 */
package com.ixdator.android.plslibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class PanelFadeOutListener
        extends AnimatorListenerAdapter
{
    public final View view;
    public final PLsConsentActivity activity;



    public PanelFadeOutListener(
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
        // onAnimationEnd also runs after a cancel, so the buttons are re-enabled even if the slide
        // is cut short.
        view.setAlpha( 0.0f ) ;
        view.setVisibility( View.GONE ) ;
        activity.setButtonsClickable( true ) ;
    }
}
