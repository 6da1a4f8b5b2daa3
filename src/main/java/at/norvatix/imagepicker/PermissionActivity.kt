package at.norvatix.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionActivity : Activity() {

	companion object {
		private const val INTENT_KEY = "intent"
		private const val PERMISSION_KEY = "permission"
		private const val REQUEST_CODE = 21

		fun createIntent(context: Context, intent: Intent, permissions: Array<String>): Intent =
			Intent(context, PermissionActivity::class.java).putExtra(PERMISSION_KEY, permissions).putExtra(INTENT_KEY, intent)
	}

	/**
	 * The wrapped intent gets FLAG_ACTIVITY_FORWARD_RESULT, so its result goes to this activity's
	 * caller. setFlags replaces any flags it already had. This activity then finishes, as it does
	 * with no wrapped intent.
	 */
	private fun forwardOriginalIntent() {
		intent.getParcelableExtra<Intent>(INTENT_KEY)?.apply {
			setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
			startActivity(this)
			finish()
			return
		}
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The theme is set before super.onCreate so the window is built with the transparent
		// theme.
		setTheme(R.style.Theme_Transparent)
		super.onCreate(savedInstanceState)
		intent.getStringArrayExtra(PERMISSION_KEY)?.let {
			val missingPermissions = it.filter { permission -> ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED }
			if (missingPermissions.isNotEmpty()) {
				// Asks for the whole array, including permissions already granted, not only the
				// missing ones.
				ActivityCompat.requestPermissions(this, it, REQUEST_CODE)
			} else {
				forwardOriginalIntent()
			}
			return
		}
		forwardOriginalIntent()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Results for other request codes are ignored, and the activity stays open.
		if (requestCode == REQUEST_CODE) {
			if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
				forwardOriginalIntent()
			} else {
				// A permission that may no longer be asked for was denied permanently
				if (permissions.indices.any { i -> grantResults[i] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) }) {
					// -32 tells the caller the denial cannot be fixed by asking again. A plain
					// denial only finishes.
					setResult(-32)
				}
				finish()
			}
		}
	}
}
