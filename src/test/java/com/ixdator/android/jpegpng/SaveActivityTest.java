/*
 * Robolectric tests of SaveActivity with real decoding, rotation and compression. Each test writes
 * a small generated image to the cache directory, starts the activity on its file URI and waits
 * for the load to finish in the background. It then checks the preview, the per-format save and
 * share buttons, and the files written under the public Pictures subfolders. Colors are compared
 * with a tolerance because JPEG compression shifts channel values.
 */
package com.ixdator.android.jpegpng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.ixdator.android.plslibrary.ImageFormat;
import com.ixdator.android.plslibrary.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

    static File write(String name, Bitmap bitmap, Bitmap.CompressFormat format) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 has no effect on PNG; JPEG still loses a little, which is why
            // assertColor allows a tolerance.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** 40x20, red above blue, stored sideways: EXIF orientation 6 turns it to 20x40. */
    static File sidewaysJpeg() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        // Rows 0 to 9 are red and rows 10 to 19 blue. A 90-degree clockwise turn moves the top
        // rows to the right, so the upright 20x40 image has red for x 10 to 19 and blue for x 0 to
        // 9.
        for (int y = 0; y < 10; y++) for (int x = 0; x < 40; x++) bitmap.setPixel(x, y, RED);
        File file = write("sideways.jpg", bitmap, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the EXIF tag changes; the stored pixels stay 40x20, so an upright result proves the
        // activity applied the rotation.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        return file;
    }

    /** 30x20, transparent on the left half, green on the right. */
    static File halfTransparentPng() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        // Only x 15 to 29 are painted; the left half keeps createBitmap's zeroed, fully
        // transparent pixels.
        for (int y = 0; y < 20; y++) for (int x = 15; x < 30; x++) bitmap.setPixel(x, y, GREEN);
        return write("half.png", bitmap, Bitmap.CompressFormat.PNG);
    }

    static SaveActivity start(File input) {
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class,
                new Intent().setData(Uri.fromFile(input))).setup().windowFocusChanged(true).get();
        // An enabled close button is taken as the sign that loading has ended, whether it
        // succeeded or failed.
        waitFor(() -> activity.findViewById(R.id.closeButton).isEnabled());
        return activity;
    }

    static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds, each a 20 ms real sleep plus 100 ms of main-looper time. Real time
        // lets the worker thread run, and looper time delivers the results it posts, for at most
        // about six seconds of wall-clock time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static boolean shown(SaveActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void assertColor(int expected, int actual) {
        assertEquals(Color.alpha(expected), Color.alpha(actual));
        // Alpha must match exactly, while each color channel may differ by up to 23.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    static File savedFile(String directory, String ext) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directory);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The folder must hold exactly one file whose name is thirteen digits plus the format's
        // extension, so a second save of the same format in one test fails here.
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{13}\\." + ext));
        return files[0];
    }

    static void assertUpright(Bitmap bitmap) {
        assertEquals(20, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // Point (15,20) lies in the right half, which comes from the red top rows; (4,20) lies in
        // the left half, which comes from the blue rows.
        assertColor(RED, bitmap.getPixel(15, 20));
        assertColor(BLUE, bitmap.getPixel(4, 20));
    }

    @Test
    public void previewTurnsExifRotatedImageUprightAndSaveKeepsItUpright() throws Exception {
        SaveActivity activity = start(sidewaysJpeg());
        ImageView preview = activity.findViewById(R.id.imageView);
        // The preview bitmap must already be upright, not rotated only for display.
        assertUpright(((BitmapDrawable) preview.getDrawable()).getBitmap());
        assertTrue(activity.findViewById(R.id.saveButton_jpg).isEnabled());
        assertTrue(activity.findViewById(R.id.saveButton_jpeg).isEnabled());
        assertTrue(activity.findViewById(R.id.saveButton_png).isEnabled());
        assertFalse(shown(activity, R.id.textView_loadError));

        activity.findViewById(R.id.saveButton_png).performClick();
        // The share button appears only once the save has finished, so it is the signal to wait
        // for.
        waitFor(() -> shown(activity, R.id.shareButton_png));
        assertUpright(BitmapFactory.decodeFile(savedFile("FormatSaverPNG", "png").getAbsolutePath()));
    }

    @Test
    public void unreadableInputShowsLoadErrorAndCloseFinishes() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image here".getBytes());
        }
        SaveActivity activity = start(text);
        assertTrue(shown(activity, R.id.textView_loadError));
        // After a load error all three save buttons stay disabled, though close still works.
        assertFalse(activity.findViewById(R.id.saveButton_jpg).isEnabled());
        assertFalse(activity.findViewById(R.id.saveButton_jpeg).isEnabled());
        assertFalse(activity.findViewById(R.id.saveButton_png).isEnabled());
        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveInEachFormatFlattensJpegOnWhiteKeepsPngTransparentAndShares() throws Exception {
        SaveActivity activity = start(halfTransparentPng());
        activity.findViewById(R.id.shareButton_jpg).performClick();
        // Share before any save starts nothing, because no saved image exists yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.saveButton_jpg).performClick();
        activity.findViewById(R.id.saveButton_jpeg).performClick();
        activity.findViewById(R.id.saveButton_png).performClick();
        // The three saves finish in the background in any order, so the test waits until all three
        // share buttons are shown.
        waitFor(() -> shown(activity, R.id.shareButton_jpg) && shown(activity, R.id.shareButton_jpeg)
                && shown(activity, R.id.shareButton_png));
        assertTrue(activity.findViewById(R.id.shareButton_jpg).isEnabled());

        for (String[] format : new String[][]{{"FormatSaverJPG", "jpg"}, {"FormatSaverJPEG", "jpeg"}}) {
            Bitmap jpeg = BitmapFactory.decodeFile(savedFile(format[0], format[1]).getAbsolutePath());
            assertEquals(30, jpeg.getWidth());
            assertEquals(20, jpeg.getHeight());
            // JPEG has no alpha channel, so the transparent half is flattened onto white; (4,10)
            // lies in that half.
            assertColor(Color.WHITE, jpeg.getPixel(4, 10));
            assertColor(GREEN, jpeg.getPixel(25, 10));
        }
        Bitmap png = BitmapFactory.decodeFile(savedFile("FormatSaverPNG", "png").getAbsolutePath());
        assertEquals(0, Color.alpha(png.getPixel(4, 10)));
        // PNG is lossless, so the exact green and zero alpha survive with no tolerance needed.
        assertEquals(GREEN, png.getPixel(25, 10));

        activity.findViewById(R.id.shareButton_jpeg).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a media content URI, not a file path.
        assertTrue(stream.toString(), stream.toString().startsWith("content://media/external/images/media/"));
        assertEquals("Format Saver https://play.google.com/store/apps/details?id=com.ixdator.android.jpegpng",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedSaveShowsFailLabelAndNoShareButtonAndBackFinishes() throws Exception {
        SaveActivity activity = start(halfTransparentPng());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file named FormatSaverPNG stands where the folder must go, which makes the PNG
        // save fail.
        assertTrue(new File(pictures, "FormatSaverPNG").createNewFile());
        activity.findViewById(R.id.saveButton_png).performClick();
        waitFor(() -> shown(activity, R.id.textView_fail_png));
        assertFalse(shown(activity, R.id.shareButton_png));
        assertFalse(shown(activity, R.id.textView_succeed_png));
        // Even a direct performClick on the share button starts nothing after a failed save.
        activity.findViewById(R.id.shareButton_png).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveThatFailsWhileWritingLeavesNoPartFile() {
        Bitmap recycled = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Compressing a recycled bitmap fails, so saveBitmap must return null.
        recycled.recycle();
        assertNull(MediaUtils.saveBitmap(RuntimeEnvironment.getApplication(), recycled, "FormatSaverPNG", ImageFormat.PNG));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "FormatSaverPNG");
        // listFiles must not return null here, so the folder is expected to exist, but it must
        // hold no file, not even a partly written one.
        assertEquals(0, dir.listFiles().length);
    }
}
