/*
 * Robolectric tests of PLsConsentActivity's panel navigation, back handling, stored choices and
 * result. launch() sets up a real MainActivity as the caller, has PLsConsentActivity.launch start
 * the screen through a test launcher, and then builds the consent activity from the intent that
 * was actually started, so the extras under test are the ones the launch code wrote. shownPanel
 * lets the slide animation finish, then checks that one panel is visible and that it matches
 * currentScreenType.
 */
package com.ixdator.android.plslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import com.ixdator.android.jpegpng.MainActivity;
import com.ixdator.android.jpegpng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PLsConsentActivityTest {
    /** A caller's launcher: starts the intent for a result from the calling activity. */
    static final class Launcher extends ActivityResultLauncher<Intent> {
        /**
         * The activity whose shadow records the started intent, so launch() can read that intent
         * back.
         */
        final Activity caller;

        Launcher(Activity caller) {
            this.caller = caller;
        }

        @Override
        public void launch(Intent input, ActivityOptionsCompat options) {
            // Any fixed code works here, since the tests read only the started intent and never a
            // result; the options are dropped.
            caller.startActivityForResult(input, 42);
        }

        @Override
        public void unregister() {
        }

        @Override
        public ActivityResultContract<Intent, ?> getContract() {
            return null;
        }
    }

    /**
     * Resource ids of 0 pass no name or icon; the tests show the layout's own name and icon then
     * stay in place.
     */
    static ActivityController<PLsConsentActivity> launch(int nameRes, int iconRes) {
        Intent main = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppCompatActivity caller = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        PLsConsentActivity.launch(caller, nameRes, iconRes, new Launcher(caller));
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(PLsConsentActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent carries over exactly the extras
        // PLsConsentActivity.launch put on it.
        return Robolectric.buildActivity(PLsConsentActivity.class, started).setup();
    }

    static ConsentScreen shownPanel(PLsConsentActivity activity) {
        // 500 ms of looper time lets a slide finish, so only the target panel is still visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ConsentScreen shown = null;
        View[] panels = {activity.viewBinding.adTypeSelectLayout, activity.viewBinding.partnersLayout,
                activity.viewBinding.nonPersonalizedLayout, activity.viewBinding.analyticsLayout};
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].getVisibility() == View.VISIBLE) {
                // Fails as soon as a second panel is also visible.
                assertEquals(null, shown);
                shown = ConsentScreen.values()[i];
            }
        }
        // The visible panel must match currentScreenType, so changing either one without the other
        // fails.
        assertEquals(activity.currentScreenType, shown);
        return shown;
    }

    static void click(PLsConsentActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static SharedPreferences consent(Activity activity) {
        return activity.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    @Test
    public void launchShowsPassedNameAndIconOrKeepsTheLayoutsOwn() {
        PLsConsentActivity activity = launch(R.string.pls_menu_consent, R.drawable.pls_transparent_repeat_bright).get();
        assertEquals("Consent", ((TextView) activity.findViewById(R.id.appNameTextView)).getText().toString());
        ImageView icon = activity.findViewById(R.id.appIconImageView);
        // getCreatedFromResId shows which drawable resource the icon was loaded from, proving the
        // passed icon id was used.
        assertEquals(R.drawable.pls_transparent_repeat_bright, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(ConsentScreen.AdTypeSelect, shownPanel(activity));

        PLsConsentActivity plain = launch(0, 0).get();
        assertEquals("Format Saver", ((TextView) plain.findViewById(R.id.appNameTextView)).getText().toString());
        icon = plain.findViewById(R.id.appIconImageView);
        assertNotEquals(R.drawable.pls_transparent_repeat_bright, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void personalizedGoesToAnalyticsAndBackReturnsToAdTypeSelect() {
        PLsConsentActivity activity = launch(0, 0).get();
        // Back on the first panel neither moves nor finishes the activity.
        activity.onBackPressed();
        assertEquals(ConsentScreen.AdTypeSelect, shownPanel(activity));
        assertFalse(activity.isFinishing());

        click(activity, R.id.adTypeSelectPersonalizedAdButton);
        assertEquals(ConsentScreen.Analytics, shownPanel(activity));
        assertEquals("Personalized", consent(activity).getString("admob_status", null));
        activity.onBackPressed();
        // With Personalized stored, back from analytics returns to the ad type panel.
        assertEquals(ConsentScreen.AdTypeSelect, shownPanel(activity));

        click(activity, R.id.adTypeSelectPartnersButton);
        assertEquals(ConsentScreen.Partners, shownPanel(activity));
        activity.onBackPressed();
        assertEquals(ConsentScreen.AdTypeSelect, shownPanel(activity));
        click(activity, R.id.adTypeSelectPartnersButton);
        shownPanel(activity);
        click(activity, R.id.partnersBackButton);
        // partnersBackButton and system back both lead from partners to the first panel.
        assertEquals(ConsentScreen.AdTypeSelect, shownPanel(activity));
    }

    @Test
    public void nonPersonalizedAgreeGoesToAnalyticsAndBackReturnsToNonPersonalized() {
        PLsConsentActivity activity = launch(0, 0).get();
        click(activity, R.id.adTypeSelectNonPersonalizedAdButton);
        assertEquals(ConsentScreen.NonPersonalized, shownPanel(activity));
        click(activity, R.id.npaBackButton);
        assertEquals(ConsentScreen.AdTypeSelect, shownPanel(activity));

        click(activity, R.id.adTypeSelectNonPersonalizedAdButton);
        shownPanel(activity);
        click(activity, R.id.npaAgreeButton);
        assertEquals(ConsentScreen.Analytics, shownPanel(activity));
        assertEquals("NonPersonalized", consent(activity).getString("admob_status", null));
        activity.onBackPressed();
        // With NonPersonalized stored, back from analytics returns to the non-personalized panel
        // instead.
        assertEquals(ConsentScreen.NonPersonalized, shownPanel(activity));

        click(activity, R.id.npaAgreeButton);
        shownPanel(activity);
        // commit writes at once, so the back press that follows reads a status that matches no
        // AdmobStatus name, and that sends it to the first panel.
        consent(activity).edit().putString("admob_status", "NoSuchStatus").commit();
        activity.onBackPressed();
        assertEquals(ConsentScreen.AdTypeSelect, shownPanel(activity));
    }

    @Test
    public void allowAndDenyStoreTheChoiceAndFinishWithOk() {
        PLsConsentActivity allow = launch(0, 0).get();
        click(allow, R.id.adTypeSelectPersonalizedAdButton);
        shownPanel(allow);
        click(allow, R.id.analyticsAllowButton);
        assertTrue(allow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(allow).getResultCode());
        // The default is false here and true in the deny case, so a missing write fails in both.
        assertTrue(consent(allow).getBoolean("analytics_allowed", false));

        PLsConsentActivity deny = launch(0, 0).get();
        click(deny, R.id.adTypeSelectPersonalizedAdButton);
        shownPanel(deny);
        click(deny, R.id.analyticsDenyButton);
        assertTrue(deny.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deny).getResultCode());
        assertFalse(consent(deny).getBoolean("analytics_allowed", true));
    }

    @Test
    public void recreatedOnPartnersReopensPartners() {
        ActivityController<PLsConsentActivity> controller = launch(0, 0);
        click(controller.get(), R.id.adTypeSelectPartnersButton);
        shownPanel(controller.get());
        // recreate rebuilds the activity from saved state, and the partners panel must come back
        // as the shown panel.
        controller.recreate();
        assertEquals(ConsentScreen.Partners, shownPanel(controller.get()));
    }
}
