/*
 * Zero-argument function object that MainActivity.withStoragePermission runs when storage access
 * is already granted. Invoking it opens the image picker and returns Unit.
 */
package com.ixdator.android.jpegpng;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OpenPickerBody extends Lambda implements Function0 {
    final MainActivity activity;

    OpenPickerBody(MainActivity mainActivity) {
        super(0);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        MainActivity.openImagePicker(this.activity);
        return Unit.INSTANCE;
    }
}
