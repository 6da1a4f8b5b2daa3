/*
 * Switches a display map on when invoked as a function, by delegating to enableMap.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.features.map.DisplayMap

/**
 * Enables the map.
 *
 */
private object EnableMapAction : (DisplayMap) -> Unit {

    override fun invoke(map: DisplayMap) = enableMap(map)

    /**
     * Enables the map.
     */
    fun enableMap(map: DisplayMap) {
        map.setMapEnabled(true)
    }
}
