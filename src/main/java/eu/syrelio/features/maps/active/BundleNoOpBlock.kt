/*
 * Bundle callback whose invoke forwards to trackEmpty, which does nothing.
 */
package eu.syrelio.features.maps.active

import android.os.Bundle

class BundleNoOpBlock : (Bundle) -> Unit {

    override fun invoke(bundle: Bundle) = trackEmpty(bundle)

    fun trackEmpty(empty: Bundle) {}
}
