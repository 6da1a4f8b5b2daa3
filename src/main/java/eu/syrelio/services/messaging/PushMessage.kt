package eu.syrelio.services.messaging

/**
 * A message pushed to the device: its key-value data.
 */
interface PushMessage {
    val data: Map<String, String>
}
