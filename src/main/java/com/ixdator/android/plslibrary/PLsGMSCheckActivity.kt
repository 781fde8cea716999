package com.ixdator.android.plslibrary

import android.app.Dialog
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import playservices.PlayServicesAvailability
import playservices.PlayServicesVersion

class PLsGMSCheckActivity: AppCompatActivity() {
	var dialog: Dialog? = null
	override fun onResume() {
		super.onResume()
		val gmsAvailability = PlayServicesAvailability.instance
		val availabilityCode = gmsAvailability.isPlayServicesAvailable(this, PlayServicesVersion.VERSION_CODE)
		// 0 means Play services are available: relaunch the original activity
		if (availabilityCode == 0) {
			// Requires the "src_activity_class" extra; the cast throws without it.
			val srcActivityClass = getIntent().
			getSerializableExtra("src_activity_class") as Class<*>
			val intent = Intent(this, srcActivityClass)
			intent.action = Intent.ACTION_MAIN
			intent.addCategory(Intent.CATEGORY_LAUNCHER)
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
		// Not cancelable; if no dialog is returned, the activity finishes.
		errDialog?.apply {
			setCanceledOnTouchOutside(false)
			setCancelable(false)
			show()
		} ?: finish()
	}

	/**
	 * Dismissed here because onResume builds a new dialog on every return, so a kept one would
	 * stack or leak.
	 */
	override fun onPause() {
		super.onPause()
		if (dialog?.isShowing == true) dialog?.dismiss()
		dialog = null
	}
}
