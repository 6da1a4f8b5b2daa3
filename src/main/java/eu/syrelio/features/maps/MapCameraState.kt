package eu.syrelio.features.maps

/** How far ([offset], 0 at the top) a screen's sheet has moved the map's camera area. */
data class MapCameraState(val offset: Float)
