/*
 * Gives true only when the camera offset is exactly 0F; any nonzero offset gives false.
 */
package eu.syrelio.features.maps.order.product

import eu.syrelio.features.maps.MapCameraState
import io.reactivex.functions.Function

internal object IsAtTopMapper : Function<MapCameraState, Boolean> {

    override fun apply(state: MapCameraState): Boolean {
        return state.offset == 0F
    }

}
