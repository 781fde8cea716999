/*
 * Main screen of an image picking flow. Tapping load checks storage permission and requests it if
 * it is missing. Once permission is granted, it opens a system chooser for any image type. A
 * successful pick is forwarded as Intent data to SaveActivity. Permission answers return through
 * onRequestPermissionsResult with request code 1, and picks return through onActivityResult with
 * code 2000. The activity also records the highest version code seen in default preferences, and
 * serves an options menu for update, privacy, support mail, settings and sharing.
 */
package com.ixdator.android.jpegpng;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixdator.android.plslibrary.AppUtils;
import com.ixdator.android.plslibrary.ShareUtils;
import com.ixdator.android.plslibrary.PermissionUtils;
import com.ixdator.android.plslibrary.SupportMailBuilder;

import java.util.HashMap;

import kotlin.jvm.functions.Function0;

public final class MainActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Lazily created map from view id to the View found for it. Only findCachedViewById fills it,
     * and nothing here clears it.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * True while a pick has been started; onResume and clearPickRequest reset it to false.
     */
    private boolean pickRequested;

    /**
     * Resets pickRequested; the end state is false whether or not the flag was set.
     */
    private final void clearPickRequest() {
        if (this.pickRequested) {
            this.pickRequested = false;
        }
    }

    /** Opens the picker right away when storage access is granted, otherwise asks for it. */
    public static final void withStoragePermission(MainActivity mainActivity) {
        Function0 body = new OpenPickerBody(mainActivity);
        if (PermissionUtils.hasStoragePermission(mainActivity)) {
            body.invoke();
            return;
        }
        // Request code 1 comes back in onRequestPermissionsResult. There it is passed to
        // PermissionUtils.withStoragePermission along with a body that opens the picker.
        ActivityCompat.requestPermissions(mainActivity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Sets the flag and then clears it at once, so pickRequested always ends false.
     */
    public static final void restartPicking(MainActivity mainActivity) {
        mainActivity.pickRequested = true;
        mainActivity.clearPickRequest();
    }

    /**
     * Marks a pick as in progress and opens a chooser for GET_CONTENT of any image MIME type. The
     * result comes back in onActivityResult under request code 2000.
     */
    public static final void openImagePicker(MainActivity mainActivity) {
        mainActivity.pickRequested = true;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mainActivity.startActivityForResult(Intent.createChooser(intent, null), 2000);
    }

    /**
     * Looks the id up in the cache and falls back to findViewById on a miss, storing the result. A
     * null result is stored too, but get returns null for it, so the lookup repeats next time.
     * Layout views are found only after setContentView.
     */
    public final View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri data;
        // A cancelled or failed pick is ignored.
        if (resultCode == RESULT_OK) {
            // For request code 3000, the flag is set and then cleared, so it ends false, the same
            // as with restartPicking.
            switch (requestCode) {
                case 2000:
                    // Only a result that carries a Uri goes further; that Uri is passed as-is to
                    // SaveActivity as its Intent data.
                    if (!(intent == null || (data = intent.getData()) == null)) {
                        Intent saveIntent = new Intent(this, SaveActivity.class);
                        saveIntent.setData(data);
                        startActivity(saveIntent);
                    }
                    break;
                case 3000:
                    this.pickRequested = true;
                    clearPickRequest();
                    break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Relaunch as the launcher task when not started with FLAG_ACTIVITY_NEW_TASK
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            Intent launchIntent = new Intent();
            launchIntent.setClassName(getPackageName(), getClass().getName());
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // These flags hold the bit tested above, so the relaunched instance passes the check
            // and cannot relaunch again.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(launchIntent);
            finish();
            return;
        }
        // Setting the title is best effort: any Throwable from the action bar is swallowed, so
        // layout setup still runs.
        try {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(getString(R.string.app_name));
            }
        } catch (Throwable e) {
        }
        setContentView(R.layout.activity_main);
        int versionCode = (int) AppUtils.getVersionCode(this);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With the default of 0, a first launch counts as an upgrade; for example, version 5
        // against 0 writes 5. An equal or higher stored value is left alone, so the key holds the
        // highest version seen.
        int previousVersionCode = defaultSharedPreferences.getInt("KEY_OF_PREVIOUS_VERSION_CODE", 0);
        if (versionCode > previousVersionCode) {
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putInt("KEY_OF_PREVIOUS_VERSION_CODE", versionCode);
            edit.apply();
        }
        Button button = (Button) findCachedViewById(ViewIds.loadButton);
        button.setOnClickListener(new LoadClickListener(this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning false when inflation throws tells the framework not to show the menu.
        boolean inflated = false;
        try {
            getMenuInflater().inflate(R.menu.pls_main, menu);
            inflated = true;
        } catch (Throwable e) {
        }
        return inflated;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.pls_menu_check_update:
                AppUtils.checkForUpdate(this);
                return true;
            // Consumed with no action; onPrepareOptionsMenu hides this item.
            case R.id.pls_menu_consent:
                return true;
            case R.id.pls_menu_privacy_policy:
                AppUtils.showPrivacyPolicy(this);
                return true;
            case R.id.pls_menu_report_a_problem_ask:
                // Builds a SENDTO mail intent with the library's subject and a body from
                // SupportMailBuilder, then shows it through a chooser.
                Intent mailIntent = new Intent();
                mailIntent.setAction(Intent.ACTION_SENDTO);
                mailIntent.setData(Uri.parse("mailto:support@app.example"));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(com.ixdator.android.plslibrary.R.string.pls_support_mail_subject));
                mailIntent.putExtra(Intent.EXTRA_TEXT, SupportMailBuilder.buildSupportMailBody(this));
                mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(mailIntent,
                        getText(com.ixdator.android.plslibrary.R.string.pls_report_a_problem_ask_chooser)));
                return true;
            case R.id.pls_menu_settings_app:
                AppUtils.openAppSettings(this);
                return true;
            case R.id.pls_menu_share_this_app:
                // App name without spaces, used as a hashtag
                String appName = getString(R.string.app_name).replace(" ", "");
                // For an app named "My App", the text is "#MyApp : " followed by the store URL
                // from ShareUtils.
                String shareText = "#" + appName + " : " + ShareUtils.getPlayStoreUrl(this);
                ShareUtils.shareText(this, shareText);
                return true;
            default:
                // Ids not handled here go to the superclass.
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem findItem;
        try {
            // A null menu or a missing item is skipped and true still shows the menu; if anything
            // throws, false is returned and the menu is hidden.
            if (!(menu == null || (findItem = menu.findItem(R.id.pls_menu_consent)) == null)) {
                findItem.setVisible(false);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matching the request code and checking grantResults are left to PermissionUtils; this
        // activity does not inspect the results itself.
        PermissionUtils.withStoragePermission(this, requestCode, grantResults, new PermissionGrantedBody(this));
    }

    @Override
    public final void onResume() {
        // Returning from the chooser or SaveActivity lands here, so the button disabled by the tap
        // is enabled again and the pick flag is reset.
        Button button = (Button) findCachedViewById(ViewIds.loadButton);
        button.setEnabled(true);
        clearPickRequest();
        super.onResume();
    }
}
