/*
 * Binds a DriverInfoLayout row to the driver's data and turns its callback into two listeners that
 * the owner sets on the model.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.customviews.order.driverinfo.DriverInfo
import eu.syrelio.customviews.order.driverinfo.DriverInfoLayout

/** The driver's car and plate with the call and message actions. */
class DriverInfoModel(private val driverInfo: DriverInfo) : EpoxyModel<DriverInfoLayout>() {

    private var callListener: (() -> Unit)? = null
    private var messageListener: (() -> Unit)? = null

    fun onCallClicked(listener: () -> Unit) {
        callListener = listener
    }

    fun onMessageClicked(listener: () -> Unit) {
        messageListener = listener
    }

    override fun getDefaultLayout() = R.layout.item_driver_info

    override fun bind(view: DriverInfoLayout) {
        view.bindDriverInfo(driverInfo)
        // A fresh callback is set on each bind and reads the listeners at tap time, so listeners
        // set after bind still receive taps. A listener never set makes its tap do nothing.
        view.callback = object : DriverInfoLayout.DriverInfoCallback {
            override fun onMessageClick() { messageListener?.invoke() }

            override fun onCallClick() { callListener?.invoke() }
        }
    }

    override fun equals(other: Any?) = super.equals(other) && other is DriverInfoModel && driverInfo == other.driverInfo

    override fun hashCode() = 31 * super.hashCode() + driverInfo.hashCode()
}
