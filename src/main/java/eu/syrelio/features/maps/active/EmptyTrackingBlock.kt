/*
 * Bundle callback whose invoke forwards to trackEmptyBundle, which adds nothing to the bundle.
 */
package eu.syrelio.features.maps.active

import android.os.Bundle

class EmptyTrackingBlock : (Bundle) -> Unit {

    override fun invoke(bundle: Bundle) = trackEmptyBundle(bundle)

    fun trackEmptyBundle(bundle: Bundle) {
    }
}
