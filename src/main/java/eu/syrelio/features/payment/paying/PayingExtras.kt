package eu.syrelio.features.payment.paying

import android.os.Parcelable
import eu.syrelio.api.model.order.Order
import kotlinx.android.parcel.Parcelize

/** The order whose trip the paying screen pays. */
@Parcelize
data class PayingExtras(val orderId: String) : Parcelable {

    companion object {
        @JvmStatic
        fun from(order: Order) = PayingExtras(order.id)
    }
}
