package eu.syrelio.features.maps

import eu.syrelio.R
import eu.syrelio.features.map.MapMarkerOptions
import eu.syrelio.features.map.MarkerIcon

/** The pins of the start and the destination. */
object AddressIcons {
    fun start(): MarkerIcon = MapMarkerOptions.ResourceIcon("start", R.drawable.img_pin_green_destination)
    fun destination(): MarkerIcon = MapMarkerOptions.ResourceIcon("destination", R.drawable.img_pin_red_destination)
}

/** The cars on the map. */
object VehicleIcons {
    fun defaultIcon(): MarkerIcon = MapMarkerOptions.ResourceIcon("car", R.drawable.approaching_car)
}

object VehicleMarkers {
    fun defaultOptions(): MapMarkerOptions = VehicleIcons.defaultIcon()
}

/** The markers of an active order: its pick-up and its car. */
object MarkerStyles {
    fun pickup(): MarkerIcon = AddressIcons.start()
    fun car(): MarkerIcon = VehicleIcons.defaultIcon()
}
