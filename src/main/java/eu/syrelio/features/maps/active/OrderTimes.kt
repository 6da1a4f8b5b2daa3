package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/** When the ride of an order ends. */
object OrderTimes {

    /** The planned drop-off, or without one now plus the ride's duration. */
    fun estimatedArrival(order: Order): LocalDateTime =
        order.timeOfArrival ?: LocalDateTime.now().plusMinutes(order.journeyTimeMinutes.toLong())

    /** Whole minutes until the estimated arrival; 0 or less once it has passed. */
    fun minutesToDestination(order: Order): Long = Duration.between(LocalDateTime.now(), estimatedArrival(order)).toMinutes()
}
