/*
 * A second action-numbered click handler for the consent screen, built on ButtonClickListener's
 * static helpers. Actions 2 and 4 both store an admob status before sliding to analytics. The
 * tests show that back from analytics then uses that stored status to choose the panel to return
 * to.
 */
package com.ixdator.android.plslibrary;

import android.view.View;

/**
 * Click actions of the consent screen's other buttons; the number picks the action of the button
 * it is set on.
 */
public final class ScreenClickListener implements View.OnClickListener {
    private final PLsConsentActivity activity;
    private final int action;

    public ScreenClickListener( final PLsConsentActivity activity, final int action ) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick( final View view ) {
        switch( action ) {
            case 0:
                // Denying analytics still finishes with RESULT_OK; it only stores false.
                ButtonClickListener.finishWithAnalytics( activity, false );
                break;
            case 1:
                AppUtils.showPrivacyPolicy( activity );
                break;
            case 2:
                // The status is stored before the slide, so it is already written when the
                // analytics panel appears and back is pressed.
                ButtonClickListener.storeAdmobStatus( activity, ConsentSettings.AdmobStatus.Personalized );
                ButtonClickListener.moveForward( activity, ConsentScreen.Analytics, activity.viewBinding.analyticsLayout, activity.viewBinding.adTypeSelectLayout );
                break;
            case 3:
                activity.returnToAdTypeSelectFromPartners();
                break;
            case 4:
                ButtonClickListener.storeAdmobStatus( activity, ConsentSettings.AdmobStatus.NonPersonalized );
                ButtonClickListener.moveForward( activity, ConsentScreen.Analytics, activity.viewBinding.analyticsLayout, activity.viewBinding.nonPersonalizedLayout );
                break;
        }
    }
}
