/*
 * Carries the app's MessagingCallback to MessagingService: the application exposes a provider,
 * which builds a component whose inject stores its callback in the service.
 */
package eu.syrelio.services.messaging

import eu.syrelio.services.play.messaging.MessagingService

/**
 * The application hands the messaging service its callback through these.
 */
interface HasMessagingServiceComponentProvider {
    fun messagingServiceComponentProvider(): MessagingServiceComponentProvider
}

interface MessagingServiceComponentProvider {
    fun messagingServiceComponent(): MessagingServiceComponent
}

class MessagingServiceComponent(private val callback: MessagingCallback) {
    fun inject(service: MessagingService) {
        service.callback = callback
    }
}
