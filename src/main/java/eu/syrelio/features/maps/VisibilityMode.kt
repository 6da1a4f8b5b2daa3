package eu.syrelio.features.maps

/**
 * How a screen's bottom sheet covers the map: not at all, or shown and blocking the map.
 */
enum class VisibilityMode(val isVisible: Boolean) {
    HIDDEN(false),
    VISIBLE_BLOCKING(true)
}
