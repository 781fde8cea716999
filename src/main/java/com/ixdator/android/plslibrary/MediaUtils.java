/*
 * Storage helpers with three jobs. One reports free space in the app's files directory. One writes
 * a bitmap as a timestamped file under the shared Pictures directory and registers it with
 * MediaStore. One copies a content URI into a private app file. Each catches any Throwable and
 * returns a fallback: Long.MAX_VALUE for space, or null for the URI or the path. copyUriToFile
 * reads through ReadLoop, which fills a shared buffer and leaves the byte count in a Ref.IntRef
 * that the write step reads.
 */
package com.ixdator.android.plslibrary;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@SuppressWarnings( {"unused", "WeakerAccess"} )
public final class MediaUtils {

    // Singleton Pattern
    private MediaUtils() { }

    public static final MediaUtils INSTANCE = new MediaUtils();

    // Get Available Storage Space at App Directory.
    public static long getAvailableStorageKiB( final Context context ) {
        // If the query fails, the result reads as unlimited space.
        long appAvailableKiB = Long.MAX_VALUE;

        try {
            final File appDir = context.getFilesDir();
            final String appPath = appDir.getAbsolutePath();

            final StatFs stat = new StatFs( appPath );
            final long blockSize = stat.getBlockSizeLong();
            final long availableBlocks = stat.getAvailableBlocksLong();
            // Multiplies before dividing, and the integer division truncates. For example,
            // 1,000,000 blocks of 4096 bytes gives 4,096,000,000 / 1024 = 4,000,000 KiB.
            appAvailableKiB = (availableBlocks * blockSize) / 1024;
        } catch( final Throwable ignored ) {
        }
        return appAvailableKiB;
    }

    // Save Bitmap at Photo Directory
    public static Uri saveBitmap( final Context context, final Bitmap bitmap, final String directoryName, final ImageFormat saveFileFormat ) {
        Uri uri = null;
        try {
            final String ext;
            final String mime;
            final Bitmap.CompressFormat bitmapSaveFormat;
            // Maps the format to an extension, a MIME type and a compress format. A null format
            // throws here and ends in a null result.
            switch ( saveFileFormat ) {
                case WEBP:
                    ext = ".webp";
                    mime = "image/webp";
                    bitmapSaveFormat = Bitmap.CompressFormat.WEBP;
                    break;
                case JPG:
                    ext = ".jpg";
                    mime = "image/jpeg";
                    bitmapSaveFormat = Bitmap.CompressFormat.JPEG;
                    break;
                case JPEG:
                    ext = ".jpeg";
                    mime = "image/jpeg";
                    bitmapSaveFormat = Bitmap.CompressFormat.JPEG;
                    break;
                case PNG:
                    ext = ".png";
                    mime = "image/png";
                    bitmapSaveFormat = Bitmap.CompressFormat.PNG;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            final File photoDirRoot = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
            final File appDir = new File( photoDirRoot, directoryName );
            // The result of mkdirs is not checked. If the directory is missing, the
            // FileOutputStream below fails and the method returns null.
            appDir.mkdirs();

            // The name is the current millisecond count plus the extension. Two saves in the same
            // millisecond with the same format share a name, and the second overwrites the first.
            final String timeStamp = String.valueOf( System.currentTimeMillis() ) + ext;
            final File fileSave = new File( appDir, timeStamp );
            try( final FileOutputStream stream = new FileOutputStream( fileSave ) ) {
                // Quality 100 is the highest for lossy formats. PNG ignores the quality value.
                bitmap.compress( bitmapSaveFormat, 100, stream );
                stream.flush();
                stream.close();
            } catch( final Throwable e ) {
                // The stream is closed by now. A partly written file is removed before the
                // failure reaches the handler below.
                fileSave.delete();
                throw e;
            }

            final ContentResolver resolver = context.getContentResolver();
            final ContentValues values = new ContentValues();
            values.put( MediaStore.Images.Media.TITLE, fileSave.getName() );
            values.put( MediaStore.Images.Media.DISPLAY_NAME, fileSave.getName() );
            // DATE_TAKEN takes the written file's modification time in milliseconds.
            values.put( MediaStore.Images.Media.DATE_TAKEN, fileSave.lastModified() );
            values.put( MediaStore.Images.Media.MIME_TYPE, mime );
            // DATA holds the absolute path, so the MediaStore row points at the file just written.
            values.put( MediaStore.Images.ImageColumns.DATA, fileSave.getAbsolutePath() );
            // insert returns the new row's content URI, or null if the provider adds no row.
            uri = resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
        } catch( final Throwable ignored ) {
        }
        return uri;
    }

    // Copies the stream into a file named destName in the app's private files directory, replacing
    // any existing file. It returns that file's absolute path, or null on any failure. A null
    // input stream fails inside ReadLoop after the destination file has already been created
    // empty.
    public static String copyUriToFile( final Context context, final Uri srcUri, final String destName ) {
        String destFilePath = null;
        try( final InputStream inputStream = context.getContentResolver().openInputStream( srcUri );
             final FileOutputStream outputStream = context.openFileOutput( destName, Context.MODE_PRIVATE ) ) {
            final byte[] buffer = new byte[ 4096 ];
            final Ref.IntRef count = new Ref.IntRef();
            count.element = -1;
            // Each pass reads up to 4096 bytes into buffer and sets count.element. The loop ends
            // when read returns -1. A read of 0 bytes writes nothing and continues.
            while( -1 != ( (Number)new ReadLoop( count, inputStream, buffer ).invoke() ).intValue() ) {
                outputStream.write( buffer, 0, count.element );
            }
            if( inputStream == null ) throw new NullPointerException();
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // Resolves the same name that openFileOutput wrote under the files directory.
            final File destFile = context.getFileStreamPath( destName );
            destFilePath = destFile.getAbsolutePath();
        } catch( final Throwable ignored ) {
        }
        return destFilePath;
    }
}
