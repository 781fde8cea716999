/*
 * Holds the activity so the permission step can run later. invoke delegates to
 * MainActivity.openImagePicker and returns Unit, because Function0 must return a value.
 */
package com.ixdator.android.jpegpng;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Passed to PermissionUtils.withStoragePermission from onRequestPermissionsResult, and opens
 * the image chooser.
 */
final class PermissionGrantedBody extends Lambda implements Function0 {
    final MainActivity activity;

    PermissionGrantedBody(MainActivity mainActivity) {
        super(0);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        MainActivity.openImagePicker(this.activity);
        return Unit.INSTANCE;
    }
}
