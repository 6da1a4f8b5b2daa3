package eu.syrelio.features.maps.active.overlay

import androidx.core.view.isVisible
import eu.syrelio.features.maps.MapOverlayLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Shows the map's overlay while the active order attached to it wants it ([visibility]), and
 * shows it again once detached.
 */
class OverlayAdapter(private val visibility: Observable<Boolean>) : MapOverlayLayout.OverlayAdapter {

    private var subscription: Disposable? = null

    override fun onAttach(overlay: MapOverlayLayout) {
        subscription = visibility.subscribe { overlay.isVisible = it }
    }

    override fun onDetach(overlay: MapOverlayLayout) {
        subscription?.dispose()
        subscription = null
        overlay.isVisible = true
    }
}
