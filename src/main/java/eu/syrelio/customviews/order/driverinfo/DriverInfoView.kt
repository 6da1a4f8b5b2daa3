package eu.syrelio.customviews.order.driverinfo

/** Told when the order's driver became or stopped being a favourite. */
interface DriverInfoView {
    fun onDriverCreated()
    fun onDriverDeleted(status: Boolean)
}
