/*
 * Stores the application context in a static field during onCreate, for Companion.getAppContext.
 * getAppContext returns null until then.
 */
package com.ixdator.android.plslibrary;

import android.app.Application;
import android.content.Context;

public class PLsApplication extends Application {

    public static final Companion Companion = new Companion( (byte) 0 );

    private static Context appContext = null;
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so holding it statically ties it
        // to no activity.
        appContext = getApplicationContext();
    }
}
