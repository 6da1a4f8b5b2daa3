package eu.syrelio.features.login.smscode

import android.app.Activity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient

/**
 * What the SMS code screen takes from outside: the SMS Retriever, which waits for the code's SMS,
 * and the dispatcher that the received text comes through.
 */
class SmsCodeComponent(val smsRetriever: SmsRetrieverClient, val smsDispatcher: SmsDispatcher) {

    fun interface Factory {
        fun create(activity: Activity): SmsCodeComponent
    }

    companion object {
        @JvmField
        val factory = Factory { SmsCodeComponent(SmsRetriever.getClient(it), SmsDispatcher.get(it)) }
    }
}
