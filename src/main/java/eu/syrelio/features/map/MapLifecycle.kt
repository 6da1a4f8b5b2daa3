package eu.syrelio.features.map

import android.os.Bundle
import androidx.lifecycle.LifecycleEventObserver

/**
 * The host's lifecycle, forwarded to a map: call each method from the host's one, or add it to
 * the host's Lifecycle as an observer (then onSaveInstanceState is still the host's to call).
 */
interface MapLifecycle : LifecycleEventObserver {
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onSaveInstanceState(outState: Bundle)
}
