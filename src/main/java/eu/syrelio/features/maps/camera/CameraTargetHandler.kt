package eu.syrelio.features.maps.camera

import eu.syrelio.features.map.DisplayMap
import io.reactivex.Observable

/**
 * Moves a map's camera to its own target and tells whether the user can centre it again.
 */
interface CameraTargetHandler {

    /** Drives [map]'s camera while subscribed. */
    fun observeCameraStatus(map: DisplayMap): Observable<CameraStatus>

    /** The user pressed "centre". */
    fun requestCentering()

    /** Takes over the zoom of [target]; true when it was used. */
    fun updateCameraZoom(target: CameraTarget): Boolean
}

/** [canCenter] is true while centring would move the camera. */
data class CameraStatus(val canCenter: Boolean = false)
