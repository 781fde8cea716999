/*
 * Dialog button handler that passes its stored activity to AppUtils.INSTANCE.openAppSettings. It
 * ignores which dialog and which button fired.
 */
package com.ixdator.android.plslibrary;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

final class SettingsClickListener implements android.content.DialogInterface.OnClickListener {
    final AppCompatActivity activity;

    SettingsClickListener( AppCompatActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( DialogInterface dialog, int which ) {
        AppUtils.INSTANCE.openAppSettings( activity );
    }
}
