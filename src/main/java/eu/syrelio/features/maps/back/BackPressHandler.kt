package eu.syrelio.features.maps.back

/**
 * Handles the back press before the host does; true when it did.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
