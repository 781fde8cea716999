/*
 * Handles taps on the load button: it disables the button so repeated taps cannot start a second
 * pick, then hands off to MainActivity.withStoragePermission. MainActivity.onResume enables the
 * button again.
 */
package com.ixdator.android.jpegpng;

import android.view.View;
import android.widget.Button;

final class LoadClickListener implements View.OnClickListener {
    final MainActivity activity;

    LoadClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        Button button = (Button) this.activity.findCachedViewById(ViewIds.loadButton);
        button.setEnabled(false);
        MainActivity.withStoragePermission(this.activity);
    }
}
