package phone.call.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Starts calls through the phone's dialer.
 */
object PhoneCalls {

    /** Opens the dialer with [number] filled in; the user starts the call there. */
    @JvmStatic
    fun dial(context: Context, number: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
