package eu.syrelio.features.support

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Opens the dialer with the support's number; the support ID stays shown for the user to tell. */
class SupportCallHelper(private val activity: Activity) {

    fun callSupport(supportID: String, supportPhoneNumber: String) {
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$supportPhoneNumber")))
    }
}
