package eu.syrelio.features.maps.address

import android.os.Bundle

/**
 * Leaves the tracked bundle unchanged.
 */
private class BundleTrackingAction : (Bundle) -> Unit {
    /**
     * Delegates to track, which does nothing, so any bundle is accepted unchanged.
     */
    override fun invoke(bundle: Bundle) = track(bundle)

    /**
     * Returns Unit for every bundle; nothing is read or stored.
     */
    fun track(bundle: Bundle) = Unit
}
