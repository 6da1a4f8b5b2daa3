package eu.syrelio.features.map.geo

/**
 * Where the camera is, as the map reports it.
 */
sealed class MapPosition {
    abstract val target: GeoPoint
    abstract val zoom: Float

    /** True where the app put the camera on purpose (an update with moved false). */
    open val fixed: Boolean
        get() = false

    val point: GeoPoint
        get() = target

    /** The same as [fixed]: a position the app set, not one the user dragged the map to. */
    val isValid: Boolean
        get() = fixed

    fun point() = target

    fun target() = target

    fun isMoving() = this !is Idle

    /** The camera is on its way, at [target]. */
    data class MapPositionMoved(override val target: GeoPoint, override val zoom: Float) : MapPosition()

    /** The user started moving the map, from [target]. */
    data class MapEventMoved(override val target: GeoPoint, override val zoom: Float) : MapPosition()

    /** The camera came to rest at [target]. */
    data class Idle(
        override val target: GeoPoint,
        override val zoom: Float,
        override val fixed: Boolean = false
    ) : MapPosition()
}
