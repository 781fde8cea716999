/*
 * Robolectric tests that drive PLsGMSCheckActivity against a faked Play services install. Each
 * test installs packages in the shadow package manager, signed with a certificate read from the
 * Play services library, then starts the activity with MainActivity as the src_activity_class
 * extra. The Play services versionCode chooses the outcome: the required version relaunches
 * MainActivity, no package gives a non-cancelable dialog, and one below gives an update dialog.
 */
package com.ixdator.android.plslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.ixdator.android.jpegpng.MainActivity;

import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PLsGMSCheckActivityTest {
    /**
     * The Google release certificate that the Play services library checks both apps against,
     * read from the library's own list.
     */
    static Signature googleCertificate() throws Exception {
        // get(null) reads a static field whose value is cast to an array. getBytes is invoked on
        // its first element, and those bytes become the Signature. If a name is absent from the
        // library, these lookups throw.
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        return new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
    }

    /** Installs the Play Store, and Play services at versionCode unless that is 0. */
    static void installGoogleApps(int versionCode) throws Exception {
        // The store is always present at version 1, so only Play services varies between tests. A
        // versionCode of 0 leaves Play services out entirely rather than installing version 0.
        install("com.android.vending", 1);
        if (versionCode != 0) {
            install("com.google.android.gms", versionCode);
        }
    }

    static void install(String packageName, int versionCode) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Both packages carry the same certificate, so only versionCode differs between the test
        // cases.
        info.signatures = new Signature[]{googleCertificate()};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static ActivityController<PLsGMSCheckActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLsGMSCheckActivity.class)
                .putExtra("src_activity_class", MainActivity.class);
        return Robolectric.buildActivity(PLsGMSCheckActivity.class, intent).setup();
    }

    @Test
    public void availableRelaunchesTheSourceActivityAndFinishes() throws Exception {
        installGoogleApps(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        PLsGMSCheckActivity activity = start().get();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The flags are compared by equality, so any extra flag on the relaunch intent fails this
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingShowsNonCancelableDialogThatPauseDismisses() throws Exception {
        installGoogleApps(0);
        ActivityController<PLsGMSCheckActivity> controller = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The activity stays open while the dialog waits, unlike the available case, which
        // finishes.
        assertFalse(controller.get().isFinishing());
        // Pausing must dismiss the same dialog instance that was captured before the pause.
        controller.pause();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void olderVersionAsksForAnUpdate() throws Exception {
        // This is one below the library's required code (required N installs N-1), which the
        // activity should treat as outdated.
        installGoogleApps(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE - 1);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only the substring "update" is checked, case-sensitively, so the rest of the message
        // wording can change.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("update"));
    }
}
