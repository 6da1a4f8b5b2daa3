package eu.syrelio.features.maps.address

import android.os.Bundle

/**
 * Leaves the tracked bundle unchanged.
 */
private class BundleTrackingActionSecond : (Bundle) -> Unit {
    /**
     * Forwards to track, a no-op, so the bundle stays as it was.
     */
    override fun invoke(bundle: Bundle) = track(bundle)

    /**
     * Does nothing with the bundle and always returns Unit.
     */
    fun track(bundle: Bundle) = Unit
}
