/*
 * Zero-argument function object whose invoke calls MainActivity.restartPicking on the held
 * activity, leaving its pick flag false, and returns Unit.
 */
package com.ixdator.android.jpegpng;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RestartPickerBody extends Lambda implements Function0 {
    final MainActivity activity;

    RestartPickerBody(MainActivity mainActivity) {
        super(0);
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        MainActivity.restartPicking(this.activity);
        return Unit.INSTANCE;
    }
}
