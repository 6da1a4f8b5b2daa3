package eu.syrelio.features.maps

import io.reactivex.Observable

/**
 * How far a screen's sheet covers the map: [progress] 0 (collapsed) to 1 (expanded), the alpha of
 * the background behind it and its [color].
 */
data class FullScreenStatus(val progress: Float, val backgroundAlpha: Float, val color: Int) {
    companion object {
        @JvmField
        val NONE = FullScreenStatus(0f, 0f, 0xFFFFFF)
    }
}

object FullScreen {
    /** A screen whose sheet can cover the map. */
    interface Content {
        val fullScreenStatus: Observable<FullScreenStatus>
    }
}

/** Whether the live position of the car comes through. */
sealed class ConnectionState {
    object Connected : ConnectionState()
    object Disconnected : ConnectionState()
}

/** Whether the start position is still being searched. */
sealed class LocationSearchStatus {
    object Searching : LocationSearchStatus()
    object Done : LocationSearchStatus()
}
