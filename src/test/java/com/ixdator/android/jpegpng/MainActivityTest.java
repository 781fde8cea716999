/*
 * Robolectric tests of MainActivity's launch redirect, image-pick path, storage permission
 * handling and options menu. Each test builds a fresh activity and then reads the intents it
 * started from the shadow activity. Shared helpers pin the exact shape of the launcher, chooser
 * and app-settings intents, so several tests fail together if one of those shapes changes.
 * Preferences and permission grants start empty in every test because Robolectric builds a new
 * application for each one.
 */
package com.ixdator.android.jpegpng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String PACKAGE = "com.ixdator.android.jpegpng";
    /**
     * Menu and share tests compare against this URL exactly, and it ends with the package id.
     */
    static final String STORE_URL = "https://play.google.com/store/apps/details?id=" + PACKAGE;

    /**
     * Mirrors a home-screen launch. FLAG_ACTIVITY_NEW_TASK matters: the redirect test shows that
     * an intent without it makes the activity relaunch itself and finish.
     */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(PACKAGE, MainActivity.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    static ActivityController<MainActivity> launch() {
        // setup() drives the activity through create, start, resume and visible, so it is fully
        // shown when returned.
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
    }

    static void grantStorage(Activity activity) {
        // The grant goes through the application shadow, so permission checks report granted with
        // no system dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void assertChooserForImages(ShadowActivity.IntentForResult started) {
        // MainActivity uses 2000 as the request code for the image picker, and the result tests
        // call onActivityResult with the same code.
        assertEquals(2000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser carries the real GET_CONTENT intent as EXTRA_INTENT; the outer action alone
        // does not show what is being picked.
        Intent target = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());
    }

    static void assertAppSettings(Intent intent) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // Expects the "package:<PACKAGE>" data that AppUtils.openAppSettings builds.
        assertEquals("package:" + PACKAGE, intent.getDataString());
    }

    @Test
    public void launcherStartShowsTitleAndLoadButtonAndStoresVersion() {
        MainActivity activity = launch().get();
        assertEquals("Format Saver", activity.getSupportActionBar().getTitle().toString());
        Button load = activity.findViewById(R.id.loadButton);
        assertTrue(load.isEnabled());
        // The stored previous version code of 1 is the manifest versionCode, the same 1 that the
        // report test reads as "( 1 )".
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("KEY_OF_PREVIOUS_VERSION_CODE", 0));
    }

    @Test
    public void startWithoutNewTaskRelaunchesAsLauncherTaskAndFinishes() {
        Intent intent = new Intent().setClassName(PACKAGE, MainActivity.class.getName());
        // Only create() runs, because the redirect happens inside onCreate, before start or
        // resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The whole flag set is pinned as one integer, so adding or dropping any flag on the
        // relaunch fails here.
        assertEquals(270532608, relaunch.getFlags());
        assertTrue(activity.isFinishing());
        // The redirect branch finishes without storing the version code, so the default 0 is read
        // back.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("KEY_OF_PREVIOUS_VERSION_CODE", 0));
    }

    @Test
    public void loadWithPermissionOpensChooserAndPickedImageStartsSaveActivity() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        grantStorage(activity);
        Button load = activity.findViewById(R.id.loadButton);
        load.performClick();
        // The button disables itself on click so a second chooser cannot open, and the pause and
        // resume below must enable it again.
        assertFalse(load.isEnabled());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertChooserForImages(chooser);
        controller.pause().resume();
        assertTrue(load.isEnabled());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult sends the result back through onActivityResult with the request code of
        // the chooser that was started.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(picked, save.getData());
    }

    @Test
    public void pickWithoutDataOrCancelledStartsNothing() {
        MainActivity activity = launch().get();
        // Three cases: RESULT_OK with an intent that has no data, RESULT_OK with a null intent,
        // and a cancelled result that does have data; none of them may start SaveActivity.
        activity.onActivityResult(2000, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(2000, Activity.RESULT_OK, null);
        activity.onActivityResult(2000, Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://x/1")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadWithoutPermissionRequestsItAndGrantOpensChooser() {
        MainActivity activity = launch().get();
        ((Button) activity.findViewById(R.id.loadButton)).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // MainActivity passes request code 1 to requestPermissions and checks for it in
        // onRequestPermissionsResult.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action. Reading
        // it here removes it from the queue, so the next read below returns the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Grant result 0 is PERMISSION_GRANTED, so the chooser opens at once.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0});
        assertChooserForImages(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void deniedPermissionShowsSettingsDialogOnlyWhenNoRationaleIsDue() {
        MainActivity activity = launch().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        // -1 is PERMISSION_DENIED; while a rationale is due, no dialog may appear.
        activity.onRequestPermissionsResult(1, permissions, new int[]{-1});
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        // An empty grant array counts as not granted; with no rationale due, it brings up the
        // settings dialog.
        activity.onRequestPermissionsResult(1, permissions, new int[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so only its buttons close it, and nothing starts until
        // one is pressed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings intent is only recorded after the main looper has run the work the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertAppSettings(shadowOf(activity).getNextStartedActivity());
    }

    static Intent clickMenu(MainActivity activity, int id) {
        // clickMenuItem is false when no item has the id; the returned intent is null when the
        // item starts nothing.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void optionsMenuShowsFiveItemsAndHidesConsent() {
        MainActivity activity = launch().get();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onPrepareOptionsMenu(menu));
        // Six items are inflated and five are visible, because the consent item is hidden;
        // clicking it anyway starts no activity.
        assertEquals(6, menu.size());
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) visible++;
        }
        assertEquals(5, visible);
        assertFalse(menu.findItem(R.id.pls_menu_consent).isVisible());
        assertNull(clickMenu(activity, R.id.pls_menu_consent));
    }

    @Test
    public void menuUpdatePrivacyAndSettingsOpenTheirPages() {
        MainActivity activity = launch().get();
        Intent update = clickMenu(activity, R.id.pls_menu_check_update);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(STORE_URL, update.getDataString());
        Intent privacy = clickMenu(activity, R.id.pls_menu_privacy_policy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The expected URL is the test build's value of the pls_privacy_policy_url resource.
        assertEquals("https://app.example/privacy", privacy.getDataString());
        assertAppSettings(clickMenu(activity, R.id.pls_menu_settings_app));
    }

    @Test
    public void menuReportAProblemMailsSupportWithDeviceDetails() {
        MainActivity activity = launch().get();
        Intent chooser = clickMenu(activity, R.id.pls_menu_report_a_problem_ask);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title and the mail subject both come from the app's resources.
        assertEquals("Report a problem with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertEquals("Support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Please write the problem above this line.\n"));
        assertTrue(body, body.contains("App : " + PACKAGE + "\n"));
        assertTrue(body, body.contains("Ver : 1.0 ( 1 )\n"));
        // Display width and height depend on the device, so only the digits-by-digits pattern is
        // checked.
        assertTrue(body, body.matches("(?s).*Display : \\d+ x \\d+ .*"));
        // Storage was never granted in this test, so the body must report Not Granted.
        assertTrue(body, body.contains("StoragePermission : Not Granted\n"));
        assertTrue(body, body.contains("Thank you for your report.\n"));
    }

    @Test
    public void menuShareThisAppSendsHashtagAndStoreUrl() {
        MainActivity activity = launch().get();
        Intent chooser = clickMenu(activity, R.id.pls_menu_share_this_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is a hashtag of the app name, then " : ", then the store URL.
        assertEquals("#FormatSaver : " + STORE_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
