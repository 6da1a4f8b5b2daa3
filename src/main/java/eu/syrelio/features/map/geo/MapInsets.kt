package eu.syrelio.features.map.geo

/**
 * How far, in pixels, views cover the map from each edge. The map keeps its centre and its
 * controls inside the rest.
 */
data class MapInsets(
    val left: Int = 0,
    val top: Int = 0,
    val right: Int = 0,
    val bottom: Int = 0
) {
    /** Per edge the larger of both, for views that cover the map from the same edge. */
    fun combine(other: MapInsets) = MapInsets(
        maxOf(left, other.left),
        maxOf(top, other.top),
        maxOf(right, other.right),
        maxOf(bottom, other.bottom)
    )

    companion object {
        @JvmField
        val NONE = MapInsets()

        @JvmField
        val EMPTY = NONE

        fun empty() = NONE
    }
}
