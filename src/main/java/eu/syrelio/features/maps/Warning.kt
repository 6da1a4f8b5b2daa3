package eu.syrelio.features.maps

/**
 * The warning a map screen shows about the user's position.
 */
sealed class Warning {

    object None : Warning()

    /** The position is known only roughly. */
    object InaccurateLocation : Warning()

    companion object {
        val NoWarning: Warning get() = None
    }
}
