/*
 * Checks Google Play services on each resume: when they are available, it relaunches the activity
 * class from the "src_activity_class" extra and finishes; otherwise it shows a non-cancelable
 * error dialog, kept in a field so onPause can dismiss it before the next check.
 */
package com.ixdator.android.plslibrary

import android.app.Dialog
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class PLsGMSCheckActivity: AppCompatActivity() {
	var dialog: Dialog? = null
	override fun onResume() {
		super.onResume()
		val gmsAvailability = GoogleApiAvailability.getInstance()
		val availabilityCode = gmsAvailability.isGooglePlayServicesAvailable(this, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
		// Play services are available: relaunch the original activity
		if (availabilityCode == ConnectionResult.SUCCESS) {
			// The extra must hold a Class; if it is missing, the non-null cast throws.
			val srcActivityClass = getIntent().
			getSerializableExtra("src_activity_class") as Class<*>
			val intent = Intent(this, srcActivityClass)
			intent.action = Intent.ACTION_MAIN
			intent.addCategory(Intent.CATEGORY_LAUNCHER)
			// CLEAR_TOP removes activities above an existing instance of the target instead of
			// stacking a new one.
			intent.flags =
					Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
			startActivity(intent)
			finish()
			return
		}

		val errDialog = gmsAvailability.getErrorDialog(
			this,
			availabilityCode,
			0,
			null,
		)
		dialog = errDialog
		// getErrorDialog returns null when the error can't be resolved by the user, so the
		// activity just closes.
		errDialog?.apply {
			setCanceledOnTouchOutside(false)
			setCancelable(false)
			show()
		} ?: finish()
	}

	override fun onPause() {
		super.onPause()
		if (dialog?.isShowing == true) dialog?.dismiss()
		dialog = null
	}
}
