/*
 * Reads the admob_status preference through PLsApplication's application context, not through the
 * activity it is given. A missing key gives the string "Unknown", the same text as the name of
 * AdmobStatus.Unknown.
 */
package com.ixdator.android.plslibrary;

import android.content.Context;
import android.os.Handler;

import kotlin.jvm.internal.Ref;

/**
 * Reads the stored admob status on a worker thread, as onBackPressed reads it, and sets it into
 * testResult on the main thread through the handler.
 */
public final class ConsentCheckRunnable implements Runnable {
    private final Ref.ObjectRef<String> testResult;
    private final Handler handler;

    public ConsentCheckRunnable( final PLsConsentActivity activity, final Ref.ObjectRef<String> testResult, final Handler handler ) {
        this.testResult = testResult;
        this.handler = handler;
    }

    @Override
    public void run() {
        final String status = PLsApplication.getAppContext()
                .getSharedPreferences( "consent", Context.MODE_PRIVATE )
                .getString( "admob_status", "Unknown" );
        // Only the posted lambda writes testResult.element, so the new value is visible once the
        // handler has run that message, not as soon as run returns.
        handler.post( () -> testResult.element = status );
    }
}
