package eu.syrelio.features.login.smscode

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.App
import io.reactivex.Observable

/**
 * Hands each SMS text that the SMS Retriever delivers ([SMSVerificationBroadcastReceiver]) to the
 * screen that waits for a code. The App's component holds the one instance.
 */
class SmsDispatcher {

    private val messages = PublishRelay.create<String>()

    fun onSmsReceived(message: String) = messages.accept(message)

    /** The texts received from now on; none are kept for later subscribers. */
    fun messages(): Observable<String> = messages

    companion object {
        @JvmStatic
        fun get(context: Context): SmsDispatcher = (context.applicationContext as App).component!!.smsDispatcher
    }
}
