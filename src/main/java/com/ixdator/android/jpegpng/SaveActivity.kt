/*
 * Lets the user convert one picked image into JPG, JPEG or PNG copies and share each saved copy.
 * The image comes from the launching intent's data URI. On first window focus a worker thread
 * copies it to an app file and decodes a downsampled, upright preview, which is faded in on the UI
 * thread. Each format's save button re-reads that copied file at full size, redraws it upright on
 * a new bitmap, saves it, and records the resulting Uri in the matching field. The share buttons
 * read those fields. Worker threads hand results back through Handlers created on the UI thread,
 * so all view changes run there.
 */
package com.ixdator.android.jpegpng

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ixdator.android.plslibrary.BitmapUtils
import com.ixdator.android.plslibrary.DeviceUtils
import com.ixdator.android.plslibrary.ImageFormat
import com.ixdator.android.plslibrary.MediaUtils
import com.ixdator.android.plslibrary.ShareUtils
import kotlinx.android.synthetic.main.activity_save.*
import kotlin.jvm.internal.Ref

/**
 * Every button starts disabled and is enabled step by step: close and save buttons once loading
 * ends, each share button only after its own format saves.
 */
class SaveActivity : android.support.v7.app.AppCompatActivity() {


    /**
     * Makes the image load start only on the first focus gain, not on every later one.
     */
    private var windowFocusHandled = false

    /**
     * Source of the picked image. It is null when the intent carried no data, and LoadImageTask
     * then reports a load error.
     */
    private var inputUri: android.net.Uri? = null

    /**
     * Uris of the saved copies, one per format, set by SaveImageTask on success and read by
     * shareImage; null means that format was not saved.
     */
    private var jpgUri: android.net.Uri? = null
    private var jpegUri: android.net.Uri? = null
    private var pngUri: android.net.Uri? = null

    private var dialog: android.support.v7.app.AlertDialog? = null

    private var keepOpen = true

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated instance finishes itself, since the copied file and saved Uris belong to the
        // first run. finish() does not return early, so the rest of onCreate still runs.
        if (savedInstanceState != null) {
            finish()
        }

        setContentView(R.layout.activity_save)

        // May be null, and then loading yields no bitmap and the error text is shown.
        inputUri = intent.data

        saveButton_jpg.setOnClickListener(SaveJpgClickListener(this))
        saveButton_jpeg.setOnClickListener(SaveJpegClickListener(this))
        saveButton_png.setOnClickListener(SavePngClickListener(this))

        shareButton_jpg.setOnClickListener(ShareJpgClickListener(this))
        shareButton_jpeg.setOnClickListener(ShareJpegClickListener(this))
        shareButton_png.setOnClickListener(SharePngClickListener(this))

        closeButton.setOnClickListener(CloseClickListener(this))

        // All actions stay disabled until ShowImageRunnable runs, so no save can read the copied
        // file before LoadImageTask has written it.
        saveButton_jpg.isEnabled = false
        saveButton_jpeg.isEnabled = false
        saveButton_png.isEnabled = false

        shareButton_jpg.isEnabled = false
        shareButton_jpeg.isEnabled = false
        shareButton_png.isEnabled = false

        // Close is also locked during loading. The back key still works because onBackPressed
        // calls close() directly.
        closeButton.isEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Waiting for focus means the views have normally been laid out, so ShowImageRunnable can
        // read backgroundView's size.
        if (hasFocus && !windowFocusHandled) {
            windowFocusHandled = true

            // 画像をロード
            val progressbar = progressBar
            progressbar.visibility = android.view.View.VISIBLE

            // Created on the UI thread, so it is bound to the main looper and the worker's posted
            // runnable runs there.
            val handler = Handler()

            Thread(LoadImageTask(this, handler)).start()
        }
    }

    /**
     * Back and the close button share this path and only finish the activity.
     */
    private fun close() {
        finish()
    }

    override fun onBackPressed() {
        close()
    }

    /**
     * The listeners are static nested classes holding the activity explicitly. Each one only
     * forwards its fixed format to the companion helpers.
     */
    private class CloseClickListener(private val activity: SaveActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            activity.close()
        }
    }

    private class SaveJpgClickListener(private val activity: SaveActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            SaveActivity.startSave(activity, ImageFormat.JPG)
        }
    }

    private class SaveJpegClickListener(private val activity: SaveActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            SaveActivity.startSave(activity, ImageFormat.JPEG)
        }
    }

    private class SavePngClickListener(private val activity: SaveActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            SaveActivity.startSave(activity, ImageFormat.PNG)
        }
    }

    private class ShareJpgClickListener(private val activity: SaveActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            SaveActivity.shareImage(activity, ImageFormat.JPG)
        }
    }

    private class ShareJpegClickListener(private val activity: SaveActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            SaveActivity.shareImage(activity, ImageFormat.JPEG)
        }
    }

    private class SharePngClickListener(private val activity: SaveActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            SaveActivity.shareImage(activity, ImageFormat.PNG)
        }
    }

    /**
     * Runs on a worker thread and does only file and bitmap work, touching no views. It always
     * posts one ShowImageRunnable, with null meaning failure.
     */
    private class LoadImageTask internal constructor(private val activity: SaveActivity, private val handler: android.os.Handler) : Runnable {

        override fun run() {
            var resultBitmap: Bitmap? = null
            var filePath: String? = null
            val pickedUri = activity.inputUri
            if (pickedUri != null) {

                // The copy name must match the name SaveImageTask reads back through
                // getFileStreamPath. A null path skips decoding and leads to the error display.
                filePath = MediaUtils.copyUriToFile(this.activity, pickedUri, "picked.imagecopy")
            }

            if (filePath != null) {
                val orientation = BitmapUtils.getExifRotation(filePath)
                val displaySize = DeviceUtils.getDisplaySize(activity)
                // The threshold is 1.05 times the display's pixel count. For a 1080x1920 display
                // that is 2,073,600 × 1.05 = 2,177,280.
                val threshold = (displaySize.x.toDouble() * displaySize.y.toDouble() * 1.05).toInt()
                resultBitmap = BitmapUtils.decodeSampledBitmap(filePath, threshold.toDouble())
                if (resultBitmap != null) {
                    // The preview is turned upright by its EXIF angle, and an angle of 0 skips the
                    // extra bitmap.
                    if (orientation != 0) {
                        resultBitmap = BitmapUtils.rotateBitmap(resultBitmap, orientation)
                    }
                }
            }

            // Posted on success and failure alike, so the close button is always enabled
            // eventually.
            handler.post(LoadImageTask.ShowImageRunnable(this, resultBitmap))
        }

        /**
         * Runs on the UI thread and either fits and fades in the preview or fades in the error
         * text.
         */
        private class ShowImageRunnable internal constructor(private val outer: LoadImageTask, private val result: Bitmap?) : Runnable {

            /**
             * When the animation ends, this hides the progress bar and pins the image and
             * background at full opacity.
             */
            private class ImageFadeInEndListener(private val outer: ShowImageRunnable) : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    val progressBar = outer.outer.activity.progressBar
                    progressBar.visibility = View.INVISIBLE

                    val imageview = outer.outer.activity.imageView
                    imageview.alpha = 1f

                    val background = outer.outer.activity.backgroundView
                    background.alpha = 1f
                }
            }

            /**
             * Cross-fades over the animated value v from 0 to 1. The progress bar gets 1−v while
             * the image and background get v, so at v=0.25 they are 0.75 and 0.25.
             */
            private class ImageFadeInUpdateListener(private val outer: ShowImageRunnable) : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Float

                    val progressBar = outer.outer.activity.progressBar
                    progressBar.alpha = 1f - value

                    val imageview = outer.outer.activity.imageView
                    imageview.alpha = value

                    val background = outer.outer.activity.backgroundView
                    background.alpha = value
                }
            }

            /**
             * The error text keeps whatever alpha the last update gave it, and only the progress
             * bar is hidden.
             */
            private class ErrorFadeInEndListener(private val outer: ShowImageRunnable) : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    val progressBar = outer.outer.activity.progressBar
                    progressBar.visibility = View.INVISIBLE
                }
            }

            private class ErrorFadeInUpdateListener(private val outer: ShowImageRunnable) : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Float

                    val progressBar = outer.outer.activity.progressBar
                    progressBar.alpha = 1f - value

                    val textview_error = outer.outer.activity.textView_loadError
                    textview_error.alpha = value
                }
            }

            /**
             * Close is enabled whatever the outcome, while the save buttons are enabled only when
             * a bitmap was decoded.
             */
            override fun run() {
                val closeButton = outer.activity.closeButton
                closeButton.isEnabled = true

                if (result != null) {
                    val saveButton_jpg = outer.activity.saveButton_jpg
                    saveButton_jpg.isEnabled = true

                    val saveButton_jpeg = outer.activity.saveButton_jpeg
                    saveButton_jpeg.isEnabled = true

                    val saveButton_png = outer.activity.saveButton_png
                    saveButton_png.isEnabled = true

                    val background = outer.activity.backgroundView
                    // A view that has not been measured reports 0, and then the background keeps
                    // its layout size and drawable.
                    if (background.width > 0 && background.height > 0) {
                        val viewWidth = background.width.toFloat()
                        val viewHeight = background.height.toFloat()
                        val imageWidth = result.width.toFloat()
                        val imageHeight = result.height.toFloat()
                        if (viewWidth > 0 && viewHeight > 0 && imageWidth > 0 && imageHeight > 0) {
                            // This shrinks one dimension of the background to the image's aspect
                            // ratio so the tiled drawable sits only behind the image. For a
                            // 1000x500 view and an 800x800 image, 2 > 1, so the width becomes
                            // 500×800/800 = 500. For a 500x1000 view and an 800x400 image, 0.5 > 2
                            // is false, so the height becomes 500×400/800 = 250.
                            val params = background.layoutParams
                            // ViewAspect > BitmapAspect
                            if (viewWidth / viewHeight > imageWidth / imageHeight) {
                                // Viewが横長
                                params.width = (viewHeight * imageWidth / imageHeight).toInt()
                            } else {
                                // Viewが縦長
                                params.height = (viewWidth * imageHeight / imageWidth).toInt()
                            }
                            background.layoutParams = params

                            val background_drawable = ResourcesCompat.getDrawable(outer.activity.resources, R.drawable.pls_transparent_repeat_bright, null)
                            background.background = background_drawable
                        }
                    }

                    val imageview = outer.activity.imageView
                    imageview.setImageBitmap(result)
                    imageview.invalidate()

                    // The fade lasts 700 ms, and listeners receive v rising from 0 to 1.
                    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    valueAnimator.duration = 700
                    valueAnimator.addListener(LoadImageTask.ShowImageRunnable.ImageFadeInEndListener(this))
                    valueAnimator.addUpdateListener(LoadImageTask.ShowImageRunnable.ImageFadeInUpdateListener(this))
                    valueAnimator.start()
                } else {
                    // The error text is made visible here while its alpha is driven from 0 by
                    // ErrorFadeInUpdateListener.
                    val textview_error = outer.activity.textView_loadError
                    textview_error.visibility = android.view.View.VISIBLE

                    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    valueAnimator.duration = 700
                    valueAnimator.addListener(LoadImageTask.ShowImageRunnable.ErrorFadeInEndListener(this))
                    valueAnimator.addUpdateListener(LoadImageTask.ShowImageRunnable.ErrorFadeInUpdateListener(this))
                    valueAnimator.start()
                }
            }
        }
    }

    /**
     * Runs on a worker thread for one format. It receives the views and the shared result flag
     * from startSave so that SaveDoneRunnable can update that format's controls afterwards.
     */
    private class SaveImageTask internal constructor(private val activity: SaveActivity, private val saveFormat: ImageFormat, private val directoryName: String, private val result: Ref.BooleanRef, private val handler: Handler, private val progressLayout: LinearLayoutCompat, private val spinAnimation: RotateAnimation, private val doneLabel: TextView, private val shareButton: Button, private val formatName: String, private val failLabel: TextView) : Runnable {

        override fun run() {
            val startTime = System.currentTimeMillis()

            val savedImageUri: Uri?

            val inputFile = activity.getFileStreamPath("picked.imagecopy")
            // Reads the full-resolution copy rather than the downsampled preview, so the saved
            // file keeps the original pixel size.
            val inputFilePath = inputFile.absolutePath

            val orientation = BitmapUtils.getExifRotation(inputFilePath)

            // If decoding fails, result stays false and the fail label is shown.
            val inputBitmap = BitmapFactory.decodeFile(inputFilePath)

            if (inputBitmap != null) {
                val srcWidth = inputBitmap.width
                val srcHeight = inputBitmap.height

                // Quarter turns swap the output size, so a 4000x3000 source with angle 90 gives a
                // 3000x4000 bitmap.
                val outputBitmap = if (orientation == 90 || orientation == 270) {
                    // 縦横入れ替え
                    Bitmap.createBitmap(srcHeight, srcWidth, Bitmap.Config.ARGB_8888)
                } else {
                    // 0, 180ならそのまま
                    Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888)
                }

                // 再び回転させる
                val canvas = Canvas(outputBitmap)
                // JPEG has no alpha, so transparent pixels are flattened onto white. PNG output
                // starts fully transparent and keeps the source's alpha.
                if (saveFormat != ImageFormat.PNG) {
                    canvas.drawColor(Color.WHITE)
                }

                // Each rotate-then-translate maps the source into the output bounds. For 90°, a
                // point (x,y) lands at (h−y, x), so source (0,0) goes to the top-right corner
                // (3000,0) in the example above. For 180° it lands at (w−x, h−y) and for 270° at
                // (y, w−x). Any other angle draws the source unrotated.
                when (orientation) {
                    90 -> {
                        canvas.rotate(90f)
                        canvas.translate(0f, -srcHeight.toFloat())
                    }
                    180 -> {
                        canvas.rotate(180f)
                        canvas.translate(-srcWidth.toFloat(), -srcHeight.toFloat())
                    }
                    270 -> {
                        canvas.rotate(270f)
                        canvas.translate(-srcWidth.toFloat(), 0f)
                    }
                }

                val paint = Paint()
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
                canvas.drawBitmap(inputBitmap, 0f, 0f, paint)

                savedImageUri = MediaUtils.saveBitmap(this.activity, outputBitmap, this.directoryName, this.saveFormat)

                if (savedImageUri != null) {
                    // The flag lives in a Ref.BooleanRef shared with SaveDoneRunnable, which reads
                    // it on the UI thread after the post.
                    this.result.element = true

                    // The stored Uri is what enables sharing for that format later.
                    when (this.saveFormat) {
                        ImageFormat.JPG -> {
                            this.activity.jpgUri = savedImageUri
                        }
                        ImageFormat.JPEG -> {
                            this.activity.jpegUri = savedImageUri
                        }
                        ImageFormat.PNG -> {
                            this.activity.pngUri = savedImageUri
                        }
                        else -> {
                            // impossible
                        }
                    }
                }
            }

            // The spinner shows for at least 1000 ms, so a save taking 300 ms sleeps another 700
            // ms.
            val lapsedTime = System.currentTimeMillis() - startTime

            val minimumWaitTime = 1000

            if (lapsedTime < minimumWaitTime) {
                // 最低待ち時間まで待つ
                Thread.sleep((minimumWaitTime - lapsedTime).toLong())
            }

            // Posted whatever the outcome, so the spinner is always stopped.
            handler.post(SaveImageTask.SaveDoneRunnable(this))
        }

        /**
         * Runs on the UI thread and turns this format's spinner into either a done label that
         * gives way to the share button, or the fail label.
         */
        private class SaveDoneRunnable internal constructor(private val outer: SaveImageTask) : Runnable {

            /**
             * When the fade ends, the done label is hidden and the share button is enabled and
             * shown at full opacity.
             */
            private class SaveDoneFadeInEndListener(private val outer: SaveDoneRunnable) : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    outer.outer.doneLabel.alpha = 0f
                    outer.outer.doneLabel.visibility = android.view.View.INVISIBLE

                    outer.outer.shareButton.isEnabled = true
                    outer.outer.shareButton.alpha = 1f
                    outer.outer.shareButton.visibility = android.view.View.VISIBLE
                }
            }

            private class SaveDoneFadeInUpdateListener(private val outer: SaveDoneRunnable) : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    val value = animation.animatedValue as Float

                    outer.outer.doneLabel.alpha = value
                }
            }

            override fun run() {
                // Hides the spinner on success and on failure alike. Success fades in the done
                // label, and failure shows the fail label in its place.
                outer.progressLayout.visibility = View.INVISIBLE
                // Also stops the 20-turn spin started in startSave, so it does not keep running
                // behind the hidden layout.
                outer.spinAnimation.cancel()

                if (outer.result.element) {
                    outer.doneLabel.alpha = 0f
                    outer.doneLabel.visibility = android.view.View.VISIBLE

                    val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    // The done label fades in over 1000 ms, longer than the 700 ms load fades.
                    valueAnimator.duration = 1000
                    valueAnimator.addListener(SaveImageTask.SaveDoneRunnable.SaveDoneFadeInEndListener(this))
                    valueAnimator.addUpdateListener(SaveImageTask.SaveDoneRunnable.SaveDoneFadeInUpdateListener(this))
                    valueAnimator.start()
                } else {
                    // On failure the save button stays hidden and the share button stays disabled,
                    // so this format cannot be retried in this activity.
                    outer.failLabel.visibility = android.view.View.VISIBLE
                }
            }
        }
    }

    /**
     * Static helpers called by the click listeners, each taking the activity explicitly.
     */
    companion object {

        /**
         * Picks the views, folder name and format for one save. The actual work runs on a new thread
         * so the UI can animate meanwhile.
         */
        private fun startSave(activity: SaveActivity, format: ImageFormat) {
            // This holder starts false, and only SaveImageTask sets it, on a successful save.
            val result = Ref.BooleanRef()
            result.element = false

            val saveButton: Button
            val progressLayout: LinearLayoutCompat
            val progressImage: ImageView
            val doneLabel: TextView
            val failLabel: TextView
            val shareButton: Button
            val directoryName: String
            val formatName: String

            // Selects the set of views, the directory string and the name belonging to the
            // requested format, so SaveImageTask and SaveDoneRunnable change only that row.
            when (format) {
                ImageFormat.JPG -> {
                    saveButton = activity.saveButton_jpg
                    progressLayout = activity.savingLinearLayout_jpg
                    progressImage = activity.savingImageView_jpg
                    doneLabel = activity.textView_succeed_jpg
                    failLabel = activity.textView_fail_jpg
                    shareButton = activity.shareButton_jpg
                    directoryName = activity.getString(R.string.save_directory_jpg)
                    formatName = "jpg"
                }
                ImageFormat.JPEG -> {
                    saveButton = activity.saveButton_jpeg
                    progressLayout = activity.savingLinearLayout_jpeg
                    progressImage = activity.savingImageView_jpeg
                    doneLabel = activity.textView_succeed_jpeg
                    failLabel = activity.textView_fail_jpeg
                    shareButton = activity.shareButton_jpeg
                    directoryName = activity.getString(R.string.save_directory_jpeg)
                    formatName = "jpeg"
                }
                ImageFormat.PNG -> {
                    saveButton = activity.saveButton_png
                    progressLayout = activity.savingLinearLayout_png
                    progressImage = activity.savingImageView_png
                    doneLabel = activity.textView_succeed_png
                    failLabel = activity.textView_fail_png
                    shareButton = activity.shareButton_png
                    directoryName = activity.getString(R.string.save_directory_png)
                    formatName = "png"
                }
                else -> {
                    // impossible
                    return
                }
            }

            // The save button is hidden as well as disabled and is never shown again, so each
            // format is saved at most once.
            saveButton.isEnabled = false
            saveButton.visibility = android.view.View.INVISIBLE
            progressLayout.visibility = android.view.View.VISIBLE

            // 20 full turns over 1000×60×0.3 = 18,000 ms, about 0.9 s per turn, at a constant
            // speed around the image's centre.
            val spinAnimation = RotateAnimation(0f, 360f * 20, (progressImage.width / 2).toFloat(), (progressImage.height / 2).toFloat())
            spinAnimation.duration = (1000 * 60 * .3).toLong()
            spinAnimation.interpolator = LinearInterpolator()
            progressImage.startAnimation(spinAnimation)

            // Created on the UI thread from the click callback, so SaveDoneRunnable runs there.
            val handler = android.os.Handler()

            // 保存
            Thread(SaveActivity.SaveImageTask(activity, format, directoryName, result, handler, progressLayout, spinAnimation, doneLabel, shareButton, formatName, failLabel)).start()
        }

        /**
         * The share text is the app name plus the store URL from ShareUtils. A format whose Uri is
         * still null shares nothing, though its share button is only enabled after a successful
         * save.
         */
        private fun shareImage(activity: SaveActivity, format: ImageFormat) {
            val shareMessage = activity.getString(R.string.app_name) + " " + ShareUtils.getPlayStoreUrl(activity)

            val jpgUri = activity.jpgUri
            val jpegUri = activity.jpegUri
            val pngUri = activity.pngUri

            when (format) {
                ImageFormat.JPG -> {
                    if (jpgUri != null) {
                        ShareUtils.shareImage(activity, shareMessage, jpgUri)
                    }
                }
                ImageFormat.JPEG -> {
                    if (jpegUri != null) {
                        ShareUtils.shareImage(activity, shareMessage, jpegUri)
                    }
                }
                ImageFormat.PNG -> {
                    if (pngUri != null) {
                        ShareUtils.shareImage(activity, shareMessage, pngUri)
                    }
                }
                else -> {
                    // impossible
                }
            }
        }
    }

}
