/*
 * Assembles a plain-text support email body describing the app and the device, between header and
 * footer strings from resources. It gathers the package and version, OS, VM, ABIs, model, display,
 * locale, free storage, storage state, storage permission, and whether certain other packages are
 * installed. Each entry is one "Label : value" line ending in a newline. Data comes from
 * DeviceUtils, MediaUtils, PermissionUtils and AppUtils. Only the version and VM blocks catch
 * errors, so a failure elsewhere reaches the caller.
 */
package com.ixdator.android.plslibrary;

import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public final class SupportMailBuilder {
    // Singleton Pattern
    private SupportMailBuilder() { }

    public static final SupportMailBuilder INSTANCE = new SupportMailBuilder();

    // Support Mail Buider
    public static String buildSupportMailBody( final AppCompatActivity activity ) {
        String mailBodyText = "";
        mailBodyText += "------------------------------------------------------------";
        mailBodyText += "\n";
        mailBodyText += activity.getString( R.string.pls_support_mail_header );
        mailBodyText += "\n";
        mailBodyText += "------------------------------------------------------------";
        mailBodyText += "\n";

        // If the version lookup throws, the App line is kept and only the Ver line is left out.
        try {
            mailBodyText += "App : " + activity.getPackageName();
            mailBodyText += "\n";
            mailBodyText += "Ver : " + AppUtils.INSTANCE.getVersionName( activity ) + " ( " + AppUtils.INSTANCE.getVersionCode( activity ) + " )";
            mailBodyText += "\n";
        } catch( Throwable ignored ) {}

        mailBodyText += "OS : Android " + Build.VERSION.SDK_INT + " ( " + Build.VERSION.RELEASE + " )";
        mailBodyText += "\n";

        try {
            // A missing property prints as "null".
            mailBodyText += "VM : " + System.getProperty( "java.vm.version" );
            mailBodyText += "\n";
        } catch( Throwable ignored ) {}

        mailBodyText += "ABI : ";
        final String[] abiList = Build.SUPPORTED_ABIS;
        // Joins the ABIs with ", ". For example, arm64-v8a and armeabi-v7a give "ABI : arm64-v8a,
        // armeabi-v7a". An empty list leaves "ABI : " with no value.
        for( int abiIndex = 0, abiCount = abiList.length; abiIndex < abiCount; ++abiIndex ) {
            if( abiIndex > 0 ) {
                mailBodyText += ", ";
            }
            mailBodyText += abiList[ abiIndex ];
        }
        mailBodyText += "\n";

        mailBodyText += "Model : " + Build.MANUFACTURER + ", " + Build.MODEL;
        mailBodyText += "\n";

        android.graphics.Point displaySize = DeviceUtils.INSTANCE.getDisplaySize( activity );
        mailBodyText += "Display : " + displaySize.x + " x " + displaySize.y;
        // scaledDensity is the display density scaled by the user's font size setting.
        mailBodyText += " ( " + activity.getResources().getDisplayMetrics().scaledDensity + " )";
        mailBodyText += "\n";
        mailBodyText += "Language : " + Locale.getDefault();
        mailBodyText += "\n";
        // Integer division truncates KiB to whole MiB. When the storage query failed, the
        // Long.MAX_VALUE fallback prints as 9007199254740991 MiB.
        mailBodyText += "FreeStorage : " + MediaUtils.getAvailableStorageKiB( activity ) / 1024 + " MiB";
        mailBodyText += "\n";
        mailBodyText += "ExternalStorageState : " + Environment.getExternalStorageState();
        mailBodyText += "\n";
        mailBodyText += "ExternalStorageEmulated : " + Environment.isExternalStorageEmulated();
        mailBodyText += "\n";
        mailBodyText += "StoragePermission : " + (PermissionUtils.INSTANCE.hasStoragePermission( activity ) ? "Granted" : "Not Granted");
        mailBodyText += "\n";

        // Each of these three lines is skipped when the running app is that package, so a report
        // never asks about its own package.
        if( !"com.ixdator.android.eraser".equals( activity.getPackageName() )) {
            mailBodyText += "Eraser : " + AppUtils.INSTANCE.isPackageInstalled( activity, "com.ixdator.android.eraser" );
            mailBodyText += "\n";
        }

        if( !"com.ixdator.android.photolayers".equals( activity.getPackageName() )) {
            mailBodyText += "PhotoLayers : " + AppUtils.INSTANCE.isPackageInstalled( activity, "com.ixdator.android.photolayers" );
            mailBodyText += "\n";
        }

        if( !"com.ixdator.android.stickers".equals( activity.getPackageName() )) {
            mailBodyText += "Stickers : " + AppUtils.INSTANCE.isPackageInstalled( activity, "com.ixdator.android.stickers" );
            mailBodyText += "\n";
        }

        // Reports two packages on one line, separated by a comma.
        mailBodyText += "WhatsApp : " + AppUtils.INSTANCE.isPackageInstalled( activity, "com.whatsapp" ) + ", " + AppUtils.INSTANCE.isPackageInstalled( activity, "com.whatsapp.w4b" );
        mailBodyText += "\n";
        mailBodyText += "------------------------------------------------------------";
        mailBodyText += "\n";
        mailBodyText += activity.getString( R.string.pls_support_mail_footer );
        mailBodyText += "\n";
        mailBodyText += "------------------------------------------------------------";
        mailBodyText += "\n";
        mailBodyText += "\n";

        return mailBodyText;
    }
}
