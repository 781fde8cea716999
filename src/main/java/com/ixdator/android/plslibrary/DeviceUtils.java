/*
 * Device helpers that return an empty string array and the full display size. The size is ordered
 * so x is the shorter side and y the longer, whatever the current orientation.
 */
package com.ixdator.android.plslibrary;

import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public final class DeviceUtils {

    // Singleton Pattern
    private DeviceUtils() { }

    @SuppressWarnings( "unused" )
    public static final DeviceUtils INSTANCE = new DeviceUtils();

    // return Empty String Array.
    public static String[] getEmptyStringArray() {
        return new String[]{};
    }

    // Display Size
    public static Point getDisplaySize( final AppCompatActivity activity ) {
        // getRealSize overwrites the 1280x1280 default.
        final Point displaySize = new Point( 1280, 1280 );

        final android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        // getRealSize reports the whole display, including areas taken by system decorations.
        display.getRealSize( displaySize );

        // For example, a landscape 2560x1440 result becomes 1440x2560.
        displaySize.set( Math.min( displaySize.x, displaySize.y ), Math.max( displaySize.x, displaySize.y ) );


        return displaySize;
    }
}
