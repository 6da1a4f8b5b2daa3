/*
 * Passes each host lifecycle call straight to the wrapped DisplayMapView, whether the host calls
 * these methods itself or the call arrives as a Lifecycle event through onStateChanged.
 */
package eu.syrelio.features.map

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Forwards the host's lifecycle to [view].
 */
class DisplayMapLifecycle(private val view: DisplayMapView) : MapLifecycle {

    override fun onCreate(savedInstanceState: Bundle?) = view.onCreate(savedInstanceState)

    override fun onStart() = view.onStart()

    override fun onResume() = view.onResume()

    override fun onPause() = view.onPause()

    override fun onStop() = view.onStop()

    override fun onDestroy() = view.onDestroy()

    override fun onSaveInstanceState(outState: Bundle) = view.onSaveInstanceState(outState)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Lifecycle events carry no saved state, so on the observer path the view is created
            // with null, and onSaveInstanceState is never called from here.
            Lifecycle.Event.ON_CREATE -> onCreate(null)
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_RESUME -> onResume()
            Lifecycle.Event.ON_PAUSE -> onPause()
            Lifecycle.Event.ON_STOP -> onStop()
            Lifecycle.Event.ON_DESTROY -> onDestroy()
            Lifecycle.Event.ON_ANY -> Unit
        }
    }
}
