/*
 * Runs on every insets dispatch, so the spacer follows changes to the bottom inset as well as the
 * first layout.
 */
package com.ixdator.android.plslibrary;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

/**
 * Keeps the consent screen's bottom spacer as tall as the window's bottom system inset, then lets
 * the decor view handle the insets as usual.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    private final View marginBottomView;

    public InsetsListener( final AppCompatActivity activity, final View marginBottomView ) {
        this.marginBottomView = marginBottomView;
    }

    @Override
    public WindowInsets onApplyWindowInsets( final View view, final WindowInsets insets ) {
        final ViewGroup.LayoutParams params = marginBottomView.getLayoutParams();
        // The height is in pixels, taken straight from the inset: a 48-pixel bottom inset gives a
        // 48-pixel spacer, and setLayoutParams asks for a new layout.
        params.height = insets.getSystemWindowInsetBottom();
        marginBottomView.setLayoutParams( params );
        // Passing the insets on to view.onApplyWindowInsets keeps the view's default handling,
        // which a listener would otherwise replace.
        return view.onApplyWindowInsets( insets );
    }
}
