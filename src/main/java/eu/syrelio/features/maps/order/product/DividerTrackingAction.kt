package eu.syrelio.features.maps.order.product

import android.os.Bundle

/**
 * Invoking this leaves the bundle as it was.
 */
class DividerTrackingAction : (Bundle) -> Unit {

    override fun invoke(track: Bundle) {
        // No additional tracking parameters.
    }

}
