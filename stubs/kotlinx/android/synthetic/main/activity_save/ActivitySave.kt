// Stand-in for the kotlin-android-extensions synthetic view accessors of layout activity_save,
// whose compiler plugin does not run under kotlin-maven-plugin: each property is the view of that
// id in the activity's content view.
package kotlinx.android.synthetic.main.activity_save

import android.app.Activity
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.ixdator.android.jpegpng.R

/**
 * Unlike kotlin-android-extensions, which caches each view per activity and yields null for an id
 * missing from the content view, these properties look the view up on every access, and the !!
 * throws a NullPointerException at once.
 */
val Activity.saveButton_jpg: Button get() = findViewById<Button>(R.id.saveButton_jpg)!!
val Activity.saveButton_jpeg: Button get() = findViewById<Button>(R.id.saveButton_jpeg)!!
val Activity.saveButton_png: Button get() = findViewById<Button>(R.id.saveButton_png)!!
val Activity.shareButton_jpg: Button get() = findViewById<Button>(R.id.shareButton_jpg)!!
val Activity.shareButton_jpeg: Button get() = findViewById<Button>(R.id.shareButton_jpeg)!!
val Activity.shareButton_png: Button get() = findViewById<Button>(R.id.shareButton_png)!!
val Activity.closeButton: Button get() = findViewById<Button>(R.id.closeButton)!!
val Activity.progressBar: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBar)!!
val Activity.imageView: ImageView get() = findViewById<ImageView>(R.id.imageView)!!
val Activity.backgroundView: View get() = findViewById<View>(R.id.backgroundView)!!
val Activity.textView_loadError: TextView get() = findViewById<TextView>(R.id.textView_loadError)!!
val Activity.savingLinearLayout_jpg: LinearLayoutCompat get() = findViewById<LinearLayoutCompat>(R.id.savingLinearLayout_jpg)!!
val Activity.savingImageView_jpg: ImageView get() = findViewById<ImageView>(R.id.savingImageView_jpg)!!
val Activity.textView_succeed_jpg: TextView get() = findViewById<TextView>(R.id.textView_succeed_jpg)!!
val Activity.textView_fail_jpg: TextView get() = findViewById<TextView>(R.id.textView_fail_jpg)!!
val Activity.savingLinearLayout_jpeg: LinearLayoutCompat get() = findViewById<LinearLayoutCompat>(R.id.savingLinearLayout_jpeg)!!
val Activity.savingImageView_jpeg: ImageView get() = findViewById<ImageView>(R.id.savingImageView_jpeg)!!
val Activity.textView_succeed_jpeg: TextView get() = findViewById<TextView>(R.id.textView_succeed_jpeg)!!
val Activity.textView_fail_jpeg: TextView get() = findViewById<TextView>(R.id.textView_fail_jpeg)!!
val Activity.savingLinearLayout_png: LinearLayoutCompat get() = findViewById<LinearLayoutCompat>(R.id.savingLinearLayout_png)!!
val Activity.savingImageView_png: ImageView get() = findViewById<ImageView>(R.id.savingImageView_png)!!
val Activity.textView_succeed_png: TextView get() = findViewById<TextView>(R.id.textView_succeed_png)!!
val Activity.textView_fail_png: TextView get() = findViewById<TextView>(R.id.textView_fail_png)!!
