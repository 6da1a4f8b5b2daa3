/*
 * Receives the SMS Retriever broadcast and, when its status is SUCCESS, passes the message text to
 * the context's SmsDispatcher. A TIMEOUT status is only logged, and any other status or action is
 * ignored.
 */
package eu.syrelio.features.login.smscode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import timber.log.Timber

class SMSVerificationBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // The cast is to non-null Status, so a broadcast without extras or without the status
            // extra throws here instead of being skipped.
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val message = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    SmsDispatcher.get(context).onSmsReceived(message)
                }
                CommonStatusCodes.TIMEOUT -> Timber.w("Sms Receiver timed out!")
            }
        }
    }
}
