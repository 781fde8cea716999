/*
 * Shows a consent screen made of four panels and moves between them. onCreate inflates the layout,
 * collects its views into a ConsentBinding, shows the panel for the restored or first screen, and
 * gives each button a listener. The transitions in this class first update currentScreenType and
 * then call slideTransitionLeft, which disables the buttons and animates two panels for 200 ms.
 * PanelFadeOutListener then hides the outgoing panel and turns the buttons back on, and
 * slideTransitionRight does the same through PanelFadeOutBackListener. currentScreenType is saved
 * in onSaveInstanceState and read back in onCreate, and onBackPressed also reads it. The first
 * time the window gains focus, a background thread runs ConsentCheckRunnable with a Handler on the
 * main looper.
 */
package com.ixdator.android.plslibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import android.support.v7.widget.LinearLayoutCompat;

import com.ixdator.android.jpegpng.R;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Ref;

public final class PLsConsentActivity
        extends android.support.v7.app.AppCompatActivity
{
    /**
     * Holds every view looked up in onCreate; it is set there before any listener, back press or
     * transition can reach it.
     */
    public ConsentBinding viewBinding;
    /**
     * The panel treated as showing; onBackPressed branches on it and onSaveInstanceState stores it
     * under "current_screen".
     */
    public ConsentScreen currentScreenType;



    /**
     * This is called when the activity is created, on phone rotation for example.
     * @param savedInstanceState the saved state holding the current screen, or null
     */

    @Override public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Inflated with no parent and not attached, because the root itself is handed to
        // setContentView below; the layout's root must be a LinearLayoutCompat or the cast below
        // throws.
        View rootView = getLayoutInflater().inflate( R.layout.pls_consent_activity, null, false ) ;

        // Every lookup goes through requireView, so a layout missing any of these IDs fails here
        // with the resource name instead of later on a null view.
        LinearLayoutCompat adTypeSelectLayout = (LinearLayoutCompat) requireView( rootView, R.id.adTypeSelectLayout ) ;
        TextView adTypeSelectNonPersonalizedAdButton = (TextView) requireView( rootView, R.id.adTypeSelectNonPersonalizedAdButton ) ;
        TextView adTypeSelectPartnersButton = (TextView) requireView( rootView, R.id.adTypeSelectPartnersButton ) ;
        TextView adTypeSelectPersonalizedAdButton = (TextView) requireView( rootView, R.id.adTypeSelectPersonalizedAdButton ) ;
        TextView analyticsAllowButton = (TextView) requireView( rootView, R.id.analyticsAllowButton ) ;
        TextView analyticsDenyButton = (TextView) requireView( rootView, R.id.analyticsDenyButton ) ;
        LinearLayoutCompat analyticsLayout = (LinearLayoutCompat) requireView( rootView, R.id.analyticsLayout ) ;
        TextView analyticsPrivacyPolicyButton = (TextView) requireView( rootView, R.id.analyticsPrivacyPolicyButton ) ;
        ImageView appIconImageView = (ImageView) requireView( rootView, R.id.appIconImageView ) ;
        TextView appNameTextView = (TextView) requireView( rootView, R.id.appNameTextView ) ;
        View marginBottomViewItem = requireView( rootView, R.id.marginBottomView ) ;
        LinearLayoutCompat nonPersonalizedLayout = (LinearLayoutCompat) requireView( rootView, R.id.nonPersonalizedLayout ) ;
        TextView npaAgreeButton = (TextView) requireView( rootView, R.id.npaAgreeButton ) ;
        TextView npaBackButton = (TextView) requireView( rootView, R.id.npaBackButton ) ;
        TextView npaPrivacyPolicyButton = (TextView) requireView( rootView, R.id.npaPrivacyPolicyButton ) ;
        TextView partnersBackButton = (TextView) requireView( rootView, R.id.partnersBackButton ) ;
        LinearLayoutCompat partnersLayout = (LinearLayoutCompat) requireView( rootView, R.id.partnersLayout ) ;
        TextView partnersPrivacyPolicyButton = (TextView) requireView( rootView, R.id.partnersPrivacyPolicyButton ) ;
        TextView partnersTextView = (TextView) requireView( rootView, R.id.partnersTextView ) ;

        LinearLayoutCompat rootLayout = (LinearLayoutCompat) rootView ;

        ConsentBinding binding = new ConsentBinding(
                rootLayout,
                adTypeSelectLayout,
                adTypeSelectNonPersonalizedAdButton,
                adTypeSelectPartnersButton,
                adTypeSelectPersonalizedAdButton,
                analyticsAllowButton,
                analyticsDenyButton,
                analyticsLayout,
                analyticsPrivacyPolicyButton,
                appIconImageView,
                appNameTextView,
                marginBottomViewItem,
                nonPersonalizedLayout,
                npaAgreeButton,
                npaBackButton,
                npaPrivacyPolicyButton,
                partnersBackButton,
                partnersLayout,
                partnersPrivacyPolicyButton,
                partnersTextView
                ) ;

        // The content view is set before viewBinding is assigned, but nothing reads viewBinding
        // until after this method continues, so the order is harmless.
        setContentView( rootLayout ) ;

        viewBinding = binding ;

        View decorView = getWindow().getDecorView() ;

        View marginBottomView = viewBinding.marginBottomView ;
        // The insets listener is attached only from API 29 and is handed the bottom margin view;
        // on older versions that view keeps its size from the layout.
        if( Build.VERSION.SDK_INT >= 29 )
            decorView.setOnApplyWindowInsetsListener( new InsetsListener( this, marginBottomView ) ) ;


        // An extra of 0 (DEFAULT_VALUE, also the fallback when the extra is absent) keeps the name
        // from the layout; e.g. a launch with name 0 and a real icon ID changes only the icon.
        int requestedAppNameResourceId = getIntent().getIntExtra( "app_name_res", DEFAULT_VALUE ) ;
        if( requestedAppNameResourceId != DEFAULT_VALUE )
            viewBinding.appNameTextView.setText( getString( requestedAppNameResourceId ) ) ;


        int requestedAppIconResourceId = getIntent().getIntExtra( "app_icon_res", DEFAULT_VALUE ) ;
        if( requestedAppIconResourceId != DEFAULT_VALUE )
            viewBinding.appIconImageView.setImageDrawable( getDrawable(
                                                        requestedAppIconResourceId ) ) ;


        // When the app is launched for the first time, show Ad Type Select panel

        ConsentScreen screenType = ConsentScreen.AdTypeSelect ;

        // A null bundle means a fresh start rather than a recreation, so the ad type selection
        // panel is shown.
        if( savedInstanceState == null )
            screenType = ConsentScreen.AdTypeSelect ;
        else
        {
            // getSerializable returns null for a missing key and instanceof is false for null, so
            // a missing or foreign value becomes null and falls back to AdTypeSelect; a bundle
            // saved on Partners reopens on Partners.
            ConsentScreen maybeScreenType = savedInstanceState.getSerializable(
                                "current_screen" ) instanceof ConsentScreen
                            ?
                        (ConsentScreen) savedInstanceState.getSerializable(
                                "current_screen" )
                            :
                        null ;

            if( maybeScreenType == null )
                screenType = ConsentScreen.AdTypeSelect ;
            else
                screenType = maybeScreenType ;
        }

        currentScreenType = screenType ;



        LinearLayoutCompat layoutCompat ;

        // Only the current screen's panel is made opaque, visible and unshifted here; the other
        // panels keep whatever state the layout gives them.
        switch( currentScreenType )
        {
            case AdTypeSelect:
                layoutCompat = viewBinding.adTypeSelectLayout ;
                break ;
            case Partners:
                layoutCompat = viewBinding.partnersLayout ;
                break ;
            case NonPersonalized:
                layoutCompat = viewBinding.nonPersonalizedLayout ;
                break ;
            case Analytics:
                layoutCompat = viewBinding.analyticsLayout ;
                break ;
            default:
                // Reached only by a ConsentScreen value without a case above, so adding a screen
                // needs a case here or onCreate throws.
                throw new NoWhenBranchMatchedException() ;
        }

        layoutCompat.setAlpha( 1.0f ) ;
        ViewExtensionsKt.setVisible( layoutCompat ) ;
        layoutCompat.setTranslationX( 0.0f ) ;



        // Each button gets a listener class paired with an index, both built with this activity;
        // when moving a handler to another button, move the class and index together, since the
        // same index appears on both classes.
        viewBinding.partnersPrivacyPolicyButton.setOnClickListener( new ButtonClickListener( this, 0 ) ) ;
        viewBinding.npaPrivacyPolicyButton.setOnClickListener( new ButtonClickListener( this, 1 ) ) ;
        viewBinding.analyticsPrivacyPolicyButton.setOnClickListener( new ScreenClickListener( this, 1 ) ) ;
        viewBinding.adTypeSelectPartnersButton.setOnClickListener( new ButtonClickListener( this, 2 ) ) ;
        viewBinding.adTypeSelectPersonalizedAdButton.setOnClickListener( new ScreenClickListener( this, 2 ) ) ;
        viewBinding.adTypeSelectNonPersonalizedAdButton.setOnClickListener( new ButtonClickListener( this, 3 ) ) ;
        viewBinding.partnersBackButton.setOnClickListener( new ScreenClickListener( this, 3 ) ) ;
        viewBinding.npaBackButton.setOnClickListener( new ButtonClickListener( this, 4 ) ) ;
        viewBinding.npaAgreeButton.setOnClickListener( new ScreenClickListener( this, 4 ) ) ;
        viewBinding.analyticsAllowButton.setOnClickListener( new ButtonClickListener( this, 5 ) ) ;
        viewBinding.analyticsDenyButton.setOnClickListener( new ScreenClickListener( this, 0 ) ) ;
    }



    /**
     * Resource ID meaning "not supplied"; Android never assigns 0 to a real resource, so it cannot
     * collide with a passed ID.
     */
    public static final int DEFAULT_VALUE = 0 ;



    /**
     * Starts the consent check on a background thread the first time the window gains focus.
     * @param passedFocus whether the window has focus
     */

    @Override public void onWindowFocusChanged( final boolean passedFocus )
    {
        super.onWindowFocusChanged( passedFocus ) ;

        // Losing focus is ignored; only gaining it can start the check.
        if( passedFocus == false )
            return ;

        // The flag is an instance field and is not saved, so each activity instance, including one
        // recreated after rotation, starts the check once, on its first gain of focus.
        if( consentCheckStarted == false )
        {
            consentCheckStarted = true ;

            // A Handler on the main looper lets the background runnable post back to the UI
            // thread.
            final android.os.Handler handler = new Handler( Looper.getMainLooper() ) ;

            // Mutable holder shared with the runnable, starting as an empty string rather than
            // null.
            Ref.ObjectRef<String> testResult = new Ref.ObjectRef<String>() ;
            testResult.element = "" ;

            Runnable runnable = new ConsentCheckRunnable(
                    PLsConsentActivity.this,
                    testResult,
                    handler
            ) ;

            // Runs the check on a new plain thread so it stays off the main thread.
            Thread thread = new Thread( runnable ) ;
            thread.start() ;
        }
    }



    /**
     * False until the first focus gain of this instance; see onWindowFocusChanged.
     */
    public boolean consentCheckStarted ;



    /**
     * This is called when the user hits the back button.
     */

    @Override public void onBackPressed()
    {
        // super.onBackPressed is never called, so back never closes the activity from here, and on
        // AdTypeSelect it does nothing.
        switch( currentScreenType )
        {
            case AdTypeSelect:
                break;

            case Partners:
                returnToAdTypeSelectFromPartners() ;
                break;

            case NonPersonalized:
                returnToAdTypeSelectFromNonPersonalized() ;
                break;

            case Analytics:
                // From Analytics, the ad choice already stored in the "consent" preferences
                // decides which panel back returns to.
                Context appContext = PLsApplication.getAppContext() ;
                SharedPreferences sharedPreferences = appContext.getSharedPreferences( "consent", Context.MODE_PRIVATE ) ;
                String storedStatus = sharedPreferences.getString( "admob_status", "Unknown" ) ;
                String statusName = storedStatus != null ? storedStatus : "Unknown" ;

                ConsentSettings.AdmobStatus admobStatus ;
                try
                {
                    // valueOf throws for any text that is not an AdmobStatus constant, so bad
                    // stored text counts as Unknown; stored "NonPersonalized" slides back to the
                    // non-personalized panel, while "Personalized" or "abc" returns to ad type
                    // selection.
                    admobStatus = ConsentSettings.AdmobStatus.valueOf( statusName ) ;
                }
                catch( Throwable ignored )
                {
                    admobStatus = ConsentSettings.AdmobStatus.Unknown ;
                }

                switch( admobStatus )
                {
                    case Unknown:
                    case Personalized:
                        returnToAdTypeSelectFromAnalytics() ;
                        break;

                    case NonPersonalized:
                        // Set before the slide starts, so a save during the 200 ms animation
                        // records the destination panel.
                        currentScreenType = ConsentScreen.NonPersonalized ;

                        LinearLayoutCompat leftViewLayout = viewBinding.nonPersonalizedLayout ;
                        LinearLayoutCompat rightViewLayout = viewBinding.analyticsLayout ;
                        slideTransitionLeft( leftViewLayout, rightViewLayout ) ;
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }



    /**
     * called when the user is about to navigate away from this app; used to save the state of the app
     */

    @Override public void onSaveInstanceState( final Bundle outBundle )
    {
        try
        {
            // Stored under the same key that onCreate reads back.
            outBundle.putSerializable( "current_screen", currentScreenType ) ;
        }
        catch( Throwable ignored ) {}

        super.onSaveInstanceState( outBundle ) ;
    }



    /**
     * Called when the activity is destroyed.
     */

    @Override public void onDestroy()
    {
        super.onDestroy() ;
    }



    /**
     * Each of the three return methods first marks AdTypeSelect as current, then slides the
     * selection panel in from the left over the named panel.
     */
    public final void returnToAdTypeSelectFromAnalytics()
    {
        currentScreenType = ConsentScreen.AdTypeSelect ;

        LinearLayoutCompat leftViewLayout = viewBinding.adTypeSelectLayout ;
        LinearLayoutCompat rightViewLayout = viewBinding.analyticsLayout ;
        slideTransitionLeft( leftViewLayout, rightViewLayout ) ;
    }



    public final void returnToAdTypeSelectFromNonPersonalized()
    {
        currentScreenType = ConsentScreen.AdTypeSelect ;

        LinearLayoutCompat leftViewLayout = viewBinding.adTypeSelectLayout ;
        LinearLayoutCompat rightViewLayout = viewBinding.nonPersonalizedLayout ;
        slideTransitionLeft( leftViewLayout, rightViewLayout ) ;
    }



    public final void returnToAdTypeSelectFromPartners()
    {
        currentScreenType = ConsentScreen.AdTypeSelect ;

        LinearLayoutCompat leftViewLayout = viewBinding.adTypeSelectLayout ;
        LinearLayoutCompat rightViewLayout = viewBinding.partnersLayout ;
        slideTransitionLeft( leftViewLayout, rightViewLayout ) ;
    }



    /**
     * Slides incomingView in from the left while outgoingView moves out to the right;
     * outgoingView is hidden when the animation ends.
     * @param incomingView the view that becomes visible.
     * @param outgoingView the view that is hidden.
     */

    public final void slideTransitionLeft(
            final View incomingView,
            final View outgoingView
            )
    {
        // Buttons stay disabled until PanelFadeOutListener turns them back on when the animation
        // ends, so a second tap cannot start an overlapping slide.
        setButtonsClickable( false ) ;

        // Both panels are forced opaque and visible, because a panel hidden by an earlier
        // transition was left at alpha 0 and GONE.
        incomingView.setAlpha( 1.0f ) ;
        incomingView.setVisibility( View.VISIBLE ) ;

        outgoingView.setAlpha( 1.0f ) ;
        outgoingView.setVisibility( View.VISIBLE ) ;

        // The outgoing panel's current width is the slide distance; if it has not been laid out
        // the width is 0, nothing moves, and the outgoing panel simply disappears at the end.
        final float translationXMax = outgoingView.getWidth() ;

        incomingView.setTranslationX( -translationXMax ) ;
        outgoingView.setTranslationX( 0.0f ) ;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat( 0.0f, 1.0f ) ;
        // The interpolator reshapes the fraction before getAnimatedValue returns it: halfway
        // through the 200 ms the value is 0.25, so with a width of 1080 the incoming panel sits at
        // -810 and the outgoing one at 270.
        valueAnimator.setInterpolator( new AccelerateInterpolator() ) ;
        valueAnimator.setDuration( 200L ) ;

        final ValueAnimator.AnimatorUpdateListener updateListener =
                valueAnimation ->
                {
                    float value = (float) valueAnimation.getAnimatedValue() ;

                    // Both panels move together: the incoming panel goes from -width to 0 while
                    // the outgoing panel goes from 0 to +width.
                    incomingView.setTranslationX( translationXMax * (value
                                                            - 1) ) ;

                    outgoingView.setTranslationX( translationXMax * value ) ;
                } ;

        valueAnimator.addUpdateListener( updateListener ) ;

        // The end listener hides the outgoing panel and re-enables the buttons.
        valueAnimator.addListener(
                new PanelFadeOutListener( outgoingView, this )
        ) ;


        valueAnimator.start() ;
    }



    /**
     * Slides incomingView in from the right while outgoingView moves out to the left;
     * outgoingView is hidden when the animation ends.
     * @param incomingView the view that becomes visible.
     * @param outgoingView the view that is hidden.
     */

    public final void slideTransitionRight(
            final View incomingView,
            final View outgoingView
            )
    {
        setButtonsClickable( false ) ;

        incomingView.setAlpha( 1.0f ) ;
        incomingView.setVisibility( View.VISIBLE ) ;

        outgoingView.setAlpha( 1.0f ) ;
        outgoingView.setVisibility( View.VISIBLE ) ;

        final float translationXMax = outgoingView.getWidth() ;

        // Mirror of slideTransitionLeft: the incoming panel starts one width to the right and the
        // outgoing panel leaves to the left.
        incomingView.setTranslationX( translationXMax ) ;
        outgoingView.setTranslationX( 0.0f ) ;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat( 0.0f, 1.0f ) ;
        valueAnimator.setInterpolator( new AccelerateInterpolator() ) ;
        valueAnimator.setDuration( 200L ) ;

        final ValueAnimator.AnimatorUpdateListener updateListener =
                valueAnimation ->
                {
                    float value = (float) valueAnimation.getAnimatedValue() ;

                    // At value 0.25 with a width of 1080, the incoming panel is at 810 and the
                    // outgoing one at -270; at 1 they end at 0 and -1080.
                    incomingView.setTranslationX( translationXMax * (1.0f - value ) ) ;

                    outgoingView.setTranslationX( -translationXMax * value ) ;
                } ;

        valueAnimator.addUpdateListener( updateListener ) ;

        // PanelFadeOutBackListener hides the outgoing panel and re-enables the buttons in the same
        // way as PanelFadeOutListener.
        valueAnimator.addListener(
                new PanelFadeOutBackListener( outgoingView, this )
        ) ;


        valueAnimator.start() ;
    }



    /**
     * Covers the same eleven buttons that onCreate wires; a new button must be added here too, or
     * it stays tappable during slides.
     */
    public final void setButtonsClickable( final boolean clickable )
    {
        viewBinding.adTypeSelectPartnersButton.setClickable( clickable ) ;
        viewBinding.adTypeSelectPersonalizedAdButton.setClickable( clickable ) ;
        viewBinding.adTypeSelectNonPersonalizedAdButton.setClickable( clickable ) ;

        viewBinding.partnersPrivacyPolicyButton.setClickable( clickable ) ;

        viewBinding.partnersBackButton.setClickable( clickable ) ;
        viewBinding.npaPrivacyPolicyButton.setClickable( clickable ) ;

        viewBinding.npaBackButton.setClickable( clickable ) ;
        viewBinding.npaAgreeButton.setClickable( clickable ) ;

        viewBinding.analyticsPrivacyPolicyButton.setClickable( clickable ) ;
        viewBinding.analyticsAllowButton.setClickable( clickable ) ;

        viewBinding.analyticsDenyButton.setClickable( clickable ) ;
    }



    /**
     * Looks up a child view of the inflated layout and fails if it is missing.
     */

    private static View requireView( final View rootView, final int id )
    {
        // The exception message names the missing ID through getResourceName.
        View view = rootView.findViewById( id ) ;
        if( view == null )
            throw new NullPointerException(
                    "Missing required view with ID: ".concat( rootView.getResources().getResourceName( id ) ) ) ;
        return view ;
    }



    /**
     * Both IDs are optional, and 0 keeps the layout's own name or icon; the result goes to the
     * callback registered with activityResultLauncher, and the launch options are null.
     */
    public static void launch(
            final android.support.v7.app.AppCompatActivity activity,
            final int requestedAppNameStringResourceId,
            final int requestedAppIconDrawableResourceId,
            final ActivityResultLauncher<Intent> activityResultLauncher
                      )
    {
        Intent consentIntent = new Intent( activity, PLsConsentActivity.class ) ;

        consentIntent.putExtra( "app_name_res", requestedAppNameStringResourceId ) ;

        consentIntent.putExtra( "app_icon_res", requestedAppIconDrawableResourceId ) ;

        activityResultLauncher.launch( consentIntent, null ) ;
    }
}
