package eu.syrelio.features.map

import androidx.annotation.DrawableRes

/**
 * How a marker looks: an icon, possibly with a title or label.
 */
sealed class MapMarkerOptions {

    /** The drawable [icon]; [tag] names it. */
    data class ResourceIcon(val tag: String, @DrawableRes val icon: Int) : MarkerIcon()

    /** The image at [url], showing [fallback] until it has loaded or when it fails. */
    data class RemoteIcon(val url: String, val fallback: ResourceIcon) : MarkerIcon()

    /** [icon] with [title] shown when the marker is tapped. */
    data class MapMarkerTitle(val title: String, val icon: MapMarkerOptions) : MapMarkerOptions()

    /** [options] labelled with an arrival time of [eta] minutes. */
    data class Labeled(val eta: Int, val options: MapMarkerOptions) : MapMarkerOptions()
}

/**
 * A marker's icon.
 */
sealed class MarkerIcon : MapMarkerOptions() {

    /** The map's standard pin. */
    object Default : MarkerIcon()

    /** [icon] labelled with [label]. */
    data class Labeled(val label: String, val icon: MarkerIcon) : MarkerIcon()

    /** The image at [url], showing [fallback] until it has loaded or when it fails. */
    data class Remote(val url: String, val fallback: MarkerIcon) : MarkerIcon()
}
