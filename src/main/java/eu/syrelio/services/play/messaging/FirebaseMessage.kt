package eu.syrelio.services.play.messaging

import com.google.firebase.messaging.RemoteMessage
import eu.syrelio.services.messaging.PushMessage

/**
 * A message from Firebase Cloud Messaging.
 */
class FirebaseMessage(message: RemoteMessage) : PushMessage {
    override val data: Map<String, String> = message.data
}
