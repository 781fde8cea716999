/*
 * Decodes image files into bitmaps kept near a pixel budget, reads a file's EXIF orientation, and
 * rotates a bitmap by a given angle. The angle from getExifRotation is in the form rotateBitmap
 * takes. No method lets an error escape. Each catches any Throwable and returns a fallback
 * instead: 0 for the angle, or null for a bitmap.
 */
package com.ixdator.android.plslibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public final class BitmapUtils {

    // Singleton Pattern
    private BitmapUtils() { }

    @SuppressWarnings( "unused" )
    public static final BitmapUtils INSTANCE = new BitmapUtils();

    // EXIF の回転角取得
    //
    public static int getExifRotation( final String filePath ) {
        // Degrees to pass to rotateBitmap. Only the three rotated orientations map to 90, 180 and
        // 270. Any other value, an unreadable file or any thrown error gives 0.
        int rotate = 0;
        try {
            final ExifInterface exifInterface = new ExifInterface( filePath );
            switch( exifInterface.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED ) ) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch( final Throwable ignored ) {
        }
        return rotate;
    }

    // ビットマップの回転
    //
    public static Bitmap rotateBitmap( final Bitmap bitmap, int rotate ) {
        // Stays null if createBitmap throws, for example on a null source bitmap or when memory
        // runs out.
        Bitmap rotatedBitmap = null;
        try {
            final Matrix matrix = new Matrix();
            matrix.setRotate( rotate );
            // Filtering smooths the resampled pixels. With a rotation of 0 the matrix is the
            // identity, and Android may then return the source bitmap itself rather than a copy.
            rotatedBitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch( final Throwable ignored ) {
        }
        return rotatedBitmap;
    }

    // ビットマップのスケールダウンディコード
    //
    public static Bitmap decodeSampledBitmap( final String filePath, final double maxPixels ) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options boundsOpts = decodeBounds( filePath );
            if( boundsOpts != null ) {
                final double origWidth = boundsOpts.outWidth;
                final double origHeight = boundsOpts.outHeight;
                // The side scale is the square root of the area ratio. For a 4000x3000 image and
                // maxPixels 3,000,000: sqrt(12,000,000 / 3,000,000) = 2, so each side is halved to
                // 2000x1500. An image already within the budget gives a value at or below 1, which
                // the decoder treats as no scaling.
                final double sampleSize = Math.sqrt( origWidth * origHeight / maxPixels );
                // The same options object already holds outWidth and outHeight from the bounds
                // pass. Turning the flag off makes this second decode return pixels.
                boundsOpts.inJustDecodeBounds = false;
                boundsOpts.inSampleSize = (int)Math.ceil( sampleSize );
                bitmap = BitmapFactory.decodeFile( filePath, boundsOpts );
            }
        } catch( final Throwable ignored ) {
        }
        return bitmap;
    }

    // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills the size fields.
    // Null comes back only when something here throws.
    private static BitmapFactory.Options decodeBounds( final String filePath ) {
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( filePath, options );
        } catch( final Throwable ignored ) {
            options = null;
        }
        return options;
    }
}
