package eu.syrelio.customviews.order.driverinfo

/**
 * The driver of an order as the driver card shows it: who drives, for which headquarters, in which
 * car, and whether the driver can be called or sent a message.
 */
data class DriverInfo(
    val imageUrl: String?,
    val name: String?,
    val opCenterName: String?,
    val licensePlate: String?,
    val vehicleInfo: CarDetails,
    val isFavorite: Boolean,
    val isMessageAvailable: Boolean,
    val isCallAvailable: Boolean
)

/** The car's make and model and its colour. */
data class CarDetails(val model: String?, val color: String?)
