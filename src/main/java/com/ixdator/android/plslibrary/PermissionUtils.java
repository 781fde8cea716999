/*
 * Handles WRITE_EXTERNAL_STORAGE. hasStoragePermission checks whether the permission is granted.
 * withStoragePermission handles a permission-request result: it runs a callback when access is
 * granted. Otherwise, if the system would not show a rationale, it shows a dialog whose only
 * button hands the activity to SettingsClickListener.
 */
package com.ixdator.android.plslibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public final class PermissionUtils {

    // Singleton Pattern
    private PermissionUtils() { }

    public static final PermissionUtils INSTANCE = new PermissionUtils();

    public static void withStoragePermission( final AppCompatActivity activity, final int requestCode, final int[] grantResults, final Function0 body ) {
        // Meant for onRequestPermissionsResult with request code 1. The body runs only when the
        // first result is granted, and an empty result array counts as not granted.
        if( requestCode == 1 && grantResults.length != 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
            body.invoke();
        } else if( !ActivityCompat.shouldShowRequestPermissionRationale( activity, Manifest.permission.WRITE_EXTERNAL_STORAGE ) ) {
            final String title = activity.getString( R.string.pls_permission_dialog_storage_title );
            final String message = activity.getString( R.string.pls_permission_dialog_storage_message );
            final String button = activity.getString( R.string.pls_permission_dialog_storage_button );
            final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder( activity )
                    .setTitle( title )
                    .setMessage( message )
                    .setPositiveButton( button, new SettingsClickListener( activity ) )
                    .create();
            // Back presses and outside taps cannot dismiss the dialog, so the button is the only
            // way out.
            dialog.setCancelable( false );
            dialog.setCanceledOnTouchOutside( false );
            dialog.show();
        }
    }

    public static boolean hasStoragePermission( final Context context ) {
        final int ps = ContextCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE );
        // True only for PERMISSION_GRANTED. Any other status gives false.
        return ps == PackageManager.PERMISSION_GRANTED;
    }
}
