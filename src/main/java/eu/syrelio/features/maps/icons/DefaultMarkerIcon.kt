/*
 * Returns MarkerIcon.Default from create() and holds no state of its own.
 */
package eu.syrelio.features.maps.icons

import eu.syrelio.features.map.MarkerIcon

object DefaultMarkerIcon {
    fun create(): MarkerIcon = MarkerIcon.Default
}
