package com.ixdator.android.plslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixdator.android.jpegpng.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import playservices.PlayServicesVersion;

@RunWith(RobolectricTestRunner.class)
public class PLsGMSCheckActivityTest {
    static void installPlayServices(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static ActivityController<PLsGMSCheckActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PLsGMSCheckActivity.class)
                .putExtra("src_activity_class", MainActivity.class);
        return Robolectric.buildActivity(PLsGMSCheckActivity.class, intent).setup();
    }

    @Test
    public void availableRelaunchesTheSourceActivityAndFinishes() {
        installPlayServices(PlayServicesVersion.VERSION_CODE);
        PLsGMSCheckActivity activity = start().get();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingShowsNonCancelableDialogThatPauseDismisses() {
        ActivityController<PLsGMSCheckActivity> controller = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(controller.get().isFinishing());
        controller.pause();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void olderVersionAsksForAnUpdate() {
        installPlayServices(PlayServicesVersion.VERSION_CODE - 1);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("update"));
    }
}
