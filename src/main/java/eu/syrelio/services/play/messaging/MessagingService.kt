/*
 * Bridges Firebase Cloud Messaging into the app by wrapping each received message in
 * FirebaseMessage and forwarding new tokens, both to an injected MessagingCallback.
 */
package eu.syrelio.services.play.messaging

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import eu.syrelio.services.messaging.HasMessagingServiceComponentProvider
import eu.syrelio.services.messaging.MessagingCallback

class MessagingService : FirebaseMessagingService() {

    /**
     * Set by injection in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: MessagingCallback

    override fun onMessageReceived(message: RemoteMessage) = callback.onMessageReceived(FirebaseMessage(message))

    override fun onNewToken(s: String) {
        super.onNewToken(s)
        callback.onNewToken(s, "firebase")
    }

    /**
     * The application context must implement HasMessagingServiceComponentProvider, or the cast
     * throws ClassCastException.
     */
    override fun onCreate() {
        super.onCreate()
        (applicationContext as HasMessagingServiceComponentProvider).messagingServiceComponentProvider().messagingServiceComponent().inject(this)
    }
}
