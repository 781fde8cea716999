/*
 * Builds the Play Store link for the running package and opens the system share chooser, either
 * for text alone or for an image URI with text. Both share methods swallow any Throwable, so a
 * failed launch returns silently.
 */
package com.ixdator.android.plslibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public final class ShareUtils {
    // Singleton Pattern
    private ShareUtils() { }

    public static final ShareUtils INSTANCE = new ShareUtils();

    public static String getPlayStoreUrl( final Context context ) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static void shareText( final AppCompatActivity activity, final String text ) {
        try {
            final Intent intent = new Intent( Intent.ACTION_SEND );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.setType( "text/plain" );
            // The text goes into both EXTRA_TITLE and EXTRA_TEXT, so targets reading either one
            // receive it.
            intent.putExtra( Intent.EXTRA_TITLE, text );
            intent.putExtra( Intent.EXTRA_TEXT, text );
            // A null chooser title leaves the system default heading.
            activity.startActivity( Intent.createChooser( intent, null ) );
        } catch( final Throwable ignored ) {
        }
    }

    public static void shareImage( final AppCompatActivity activity, final String text, final Uri imageUri ) {
        try {
            final Intent intent = new Intent( Intent.ACTION_SEND );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.putExtra( Intent.EXTRA_STREAM, imageUri );
            // The wildcard type lets any image-capable target appear, whatever the file's real
            // format.
            intent.setType( "image/*" );
            intent.putExtra( Intent.EXTRA_TITLE, text );
            intent.putExtra( Intent.EXTRA_TEXT, text );
            activity.startActivity( Intent.createChooser( intent, null ) );
        } catch( final Throwable ignored ) {
        }
    }
}
