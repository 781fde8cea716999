/*
 * Static helpers that show a view, or remove it from layout by setting it to GONE.
 */
package com.ixdator.android.plslibrary;

import android.view.View;

public final class ViewExtensionsKt {
    public static final void setVisible( final View receiver ) {
        receiver.setVisibility( View.VISIBLE );
    }

    public static final void setGone( final View receiver ) {
        receiver.setVisibility( View.GONE );
    }
}
