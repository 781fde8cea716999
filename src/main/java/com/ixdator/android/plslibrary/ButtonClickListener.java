/*
 * Handles clicks on consent-screen buttons; a fixed action number set at construction selects the
 * action: open the privacy policy, slide to the partners or non-personalized panel, return from
 * the non-personalized panel, or allow analytics and finish. The static helpers write the
 * "consent" preferences and set activity.currentScreenType, and ScreenClickListener calls them
 * too, so both listeners change the same activity state in the same way.
 */
package com.ixdator.android.plslibrary;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Click actions of the consent screen's buttons; the number picks the action of the button it is
 * set on. ScreenClickListener shares the store and move steps below.
 */
public final class ButtonClickListener implements View.OnClickListener {
    private final PLsConsentActivity activity;
    private final int action;

    public ButtonClickListener( final PLsConsentActivity activity, final int action ) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick( final View view ) {
        // A number outside 0 to 5 matches no case, so a click with it does nothing.
        switch( action ) {
            case 0:
            case 1:
                AppUtils.showPrivacyPolicy( activity );
                break;
            case 2:
                moveForward( activity, ConsentScreen.Partners, activity.viewBinding.partnersLayout, activity.viewBinding.adTypeSelectLayout );
                break;
            case 3:
                moveForward( activity, ConsentScreen.NonPersonalized, activity.viewBinding.nonPersonalizedLayout, activity.viewBinding.adTypeSelectLayout );
                break;
            case 4:
                activity.returnToAdTypeSelectFromNonPersonalized();
                break;
            case 5:
                finishWithAnalytics( activity, true );
                break;
        }
    }

    // Sets the screen type before the slide, as the return methods do.
    static void moveForward( final PLsConsentActivity activity, final ConsentScreen screen, final View incoming, final View outgoing ) {
        activity.currentScreenType = screen;
        activity.slideTransitionRight( incoming, outgoing );
    }

    static void storeAdmobStatus( final PLsConsentActivity activity, final ConsentSettings.AdmobStatus status ) {
        // The enum's name is stored, for example "Personalized", so readers compare strings; apply
        // writes in the background.
        activity.getSharedPreferences( "consent", Context.MODE_PRIVATE ).edit().putString( "admob_status", status.name() ).apply();
    }

    static void finishWithAnalytics( final PLsConsentActivity activity, final boolean allowed ) {
        activity.getSharedPreferences( "consent", Context.MODE_PRIVATE ).edit().putBoolean( "analytics_allowed", allowed ).apply();
        // RESULT_OK is set for both allow and deny, so the caller learns the choice only from
        // analytics_allowed.
        activity.setResult( Activity.RESULT_OK );
        activity.finish();
    }
}
