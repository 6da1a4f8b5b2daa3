/*
 * Activity that, as soon as it is created, reports result code 7777 to its caller and closes
 * without showing any content.
 */
package at.norvatix.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class ImageDeleteActivity : Activity() {

	companion object {
		fun createIntent(context: Context): Intent = Intent(context, ImageDeleteActivity::class.java)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setResult(7777)
		finish()
	}
}
