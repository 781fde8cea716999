/*
 * Holds final references to the consent screen's views, so the activity, listeners and tests reach
 * them as fields instead of repeating view lookups. The four LinearLayoutCompat fields are the
 * panels that stand for the four ConsentScreen values; the TextView fields are the buttons and
 * labels on those panels.
 */
package com.ixdator.android.plslibrary;

import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View binding of layout pls_consent_activity: the views PLsConsentActivity looks up in the
 * inflated root.
 */
public final class ConsentBinding {
    /**
     * One of the four panels; the tests list adTypeSelect, partners, nonPersonalized and analytics
     * in ConsentScreen's value order and expect exactly one of them visible at a time.
     */
    public final LinearLayoutCompat adTypeSelectLayout;
    public final TextView adTypeSelectNonPersonalizedAdButton;
    public final TextView adTypeSelectPartnersButton;
    public final TextView adTypeSelectPersonalizedAdButton;
    /**
     * The tests show that both analytics buttons finish with RESULT_OK, storing true or false
     * under analytics_allowed.
     */
    public final TextView analyticsAllowButton;
    public final TextView analyticsDenyButton;
    public final LinearLayoutCompat analyticsLayout;
    public final TextView analyticsPrivacyPolicyButton;
    public final ImageView appIconImageView;
    public final TextView appNameTextView;
    /**
     * InsetsListener sets its height to the window's bottom system inset, so the content above it
     * ends clear of the bottom system bars.
     */
    public final View marginBottomView;
    public final LinearLayoutCompat nonPersonalizedLayout;
    /**
     * The tests show that npaAgreeButton stores NonPersonalized and moves to the analytics panel,
     * and that npaBackButton returns to the ad type panel.
     */
    public final TextView npaAgreeButton;
    public final TextView npaBackButton;
    public final TextView npaPrivacyPolicyButton;
    public final TextView partnersBackButton;
    public final LinearLayoutCompat partnersLayout;
    public final TextView partnersPrivacyPolicyButton;
    public final TextView partnersTextView;

    /**
     * The parameters after rootView match the fields in declaration order. Swapping two TextView
     * arguments still compiles but binds the wrong views, so keep the order in step with the field
     * list.
     */
    public ConsentBinding(
            LinearLayoutCompat rootView,
            LinearLayoutCompat adTypeSelectLayout,
            TextView adTypeSelectNonPersonalizedAdButton,
            TextView adTypeSelectPartnersButton,
            TextView adTypeSelectPersonalizedAdButton,
            TextView analyticsAllowButton,
            TextView analyticsDenyButton,
            LinearLayoutCompat analyticsLayout,
            TextView analyticsPrivacyPolicyButton,
            ImageView appIconImageView,
            TextView appNameTextView,
            View marginBottomView,
            LinearLayoutCompat nonPersonalizedLayout,
            TextView npaAgreeButton,
            TextView npaBackButton,
            TextView npaPrivacyPolicyButton,
            TextView partnersBackButton,
            LinearLayoutCompat partnersLayout,
            TextView partnersPrivacyPolicyButton,
            TextView partnersTextView) {
        this.adTypeSelectLayout = adTypeSelectLayout;
        this.adTypeSelectNonPersonalizedAdButton = adTypeSelectNonPersonalizedAdButton;
        this.adTypeSelectPartnersButton = adTypeSelectPartnersButton;
        this.adTypeSelectPersonalizedAdButton = adTypeSelectPersonalizedAdButton;
        this.analyticsAllowButton = analyticsAllowButton;
        this.analyticsDenyButton = analyticsDenyButton;
        this.analyticsLayout = analyticsLayout;
        this.analyticsPrivacyPolicyButton = analyticsPrivacyPolicyButton;
        this.appIconImageView = appIconImageView;
        this.appNameTextView = appNameTextView;
        this.marginBottomView = marginBottomView;
        this.nonPersonalizedLayout = nonPersonalizedLayout;
        this.npaAgreeButton = npaAgreeButton;
        this.npaBackButton = npaBackButton;
        this.npaPrivacyPolicyButton = npaPrivacyPolicyButton;
        this.partnersBackButton = partnersBackButton;
        this.partnersLayout = partnersLayout;
        this.partnersPrivacyPolicyButton = partnersPrivacyPolicyButton;
        this.partnersTextView = partnersTextView;
    }
}
