/*
 * Gives static access to the context that PLsApplication stores. It throws NullPointerException
 * while none is set, for example before onCreate has run.
 */
package com.ixdator.android.plslibrary;

import android.content.Context;

public final class Companion {
    private Companion() {
    }

    // Used by PLsApplication to create its single instance.
    public Companion( final byte marker ) {
        this();
    }

    public static Context getAppContext() {
        final Context ctx = PLsApplication.getAppContext();
        if ( ctx == null ) {
            throw new NullPointerException();
        }
        return ctx;
    }
}
