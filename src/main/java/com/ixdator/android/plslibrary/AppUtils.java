/*
 * Static helpers that read this package's version from the package manager, check whether another
 * package is installed, and open the app's settings page, store page or privacy policy page. Every
 * lookup and every launch catches any Throwable, so a caller gets a fallback value, or nothing
 * happens, instead of an exception.
 */
package com.ixdator.android.plslibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public final class AppUtils {

    // Singleton Pattern
    private AppUtils() { }

    // All members are static, so this instance holds no state and callers need not go through it.
    public static final AppUtils INSTANCE = new AppUtils();

    // The manifest's versionCode, or 0 when it can't be read.
    public static long getVersionCode( final Context context ) {
        long versionCode = 0;
        try {
            // The int versionCode field widens to long; if any step throws, the 0 set above is
            // returned.
            versionCode = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode;
        } catch( final Throwable ignored ) {
        }
        return versionCode;
    }

    // The manifest's versionName, or "" when it can't be read.
    public static String getVersionName( final Context context ) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
        } catch( final Throwable ignored ) {
        }
        return versionName;
    }

    // True only when getPackageInfo returns for packageName; any exception, including the one
    // raised for a package that is not on the device, gives false.
    public static boolean isPackageInstalled( final Context context, final String packageName ) {
        try {
            context.getPackageManager().getPackageInfo( packageName, 0 );
            return true;
        } catch( final Throwable ignored ) {
            return false;
        }
    }

    // This app's page in the system settings.
    public static void openAppSettings( final AppCompatActivity activity ) {
        final Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
        // Uri.fromParts gives "package:<this package>", which the details screen reads to pick the
        // app to show.
        intent.setData( Uri.fromParts( "package", activity.getPackageName(), null ) );
        startView( activity, intent );
    }

    // This app's store page.
    public static void checkForUpdate( final AppCompatActivity activity ) {
        startView( activity, new Intent( Intent.ACTION_VIEW, Uri.parse( ShareUtils.getPlayStoreUrl( activity ) ) ) );
    }

    public static void showPrivacyPolicy( final AppCompatActivity activity ) {
        // The URL comes from the string resource pls_privacy_policy_url, so each app that includes
        // the library sets its own page.
        final String url = activity.getString( R.string.pls_privacy_policy_url );
        startView( activity, new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
    }

    // A device with no app for the intent leaves the screen as it is.
    private static void startView( final AppCompatActivity activity, final Intent intent ) {
        try {
            activity.startActivity( intent );
        } catch( final Throwable ignored ) {
        }
    }
}
