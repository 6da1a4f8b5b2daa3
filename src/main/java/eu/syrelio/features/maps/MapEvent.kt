package eu.syrelio.features.maps

import android.net.Uri

/**
 * What the map home shows or is told: the screen events pick the child screen (order, active
 * order, rating); the others ask the home to reload.
 */
sealed class MapEvent {

    /** Nothing shown yet. */
    object Initial : MapEvent()

    /** The order flow, for the deep link [uri] if there is one. */
    data class OpenUri(val uri: Uri?) : MapEvent()

    /** The active order [orderId]. */
    data class ShowOrder(val orderId: String?) : MapEvent()

    /** The rating of the finished order [orderId]. */
    data class ShowRating(val orderId: String?) : MapEvent()

    /** The prompt to rate the app in the store. */
    object RateApp : MapEvent()

    /** A child screen is done; the home reloads and shows the order flow. */
    class Update : MapEvent()

    /** As [Update], after a rating was sent. */
    class Refresh : MapEvent()

    /** The order [orderId] was pre-ordered. */
    data class PreOrder(val orderId: String) : MapEvent()

    /** The order [id] was sent and is followed from now on. */
    data class OrderDetails(val id: String) : MapEvent()
}

/**
 * What the active order tells the home.
 */
sealed class MapsEvent {

    /** The order [orderId] is done and can be rated. */
    data class Rating(val orderId: String) : MapsEvent()

    /** The order is over (cancelled or paid) and needs no rating. */
    class OrderFinished : MapsEvent()
}
