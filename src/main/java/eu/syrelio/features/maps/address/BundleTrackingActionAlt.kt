package eu.syrelio.features.maps.address

import android.os.Bundle

/**
 * Leaves the tracked bundle unchanged.
 */
private class BundleTrackingActionAlt : (Bundle) -> Unit {
    /**
     * Hands the bundle to track, which returns Unit and changes nothing.
     */
    override fun invoke(bundle: Bundle) = track(bundle)

    /**
     * A no-op; every bundle passes through without being read.
     */
    fun track(bundle: Bundle) = Unit
}
