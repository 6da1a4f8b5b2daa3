/*
 * Binds a PreOrderHeader to the header row of an Epoxy list: the two addresses, the pickup hint,
 * the distance and duration line, and the product. The click setters return the model, so they can
 * be chained while the model is built. unbind clears the address listeners, so a recycled view
 * keeps no callbacks of this model. equals and hashCode include the header and the hint flag, so a
 * change in either counts as a different model, while the listeners are not compared.
 */
package eu.syrelio.features.menu.history.preorder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.R
import eu.syrelio.features.menu.history.AddressView
import eu.syrelio.imageloader.ImageLoader

/**
 * The [header] of an order's option list. The start's pickup hint is shown when [showPickupHint];
 * taps on the start and the destination go to [onStartClicked] and [onDestinationClicked].
 */
class PreOrderHeaderModel(private val header: PreOrderHeader, private val showPickupHint: Boolean) : EpoxyModel<View>() {

    /**
     * Kept on the model, not on the view; the bound lambdas read them at tap time, so a listener
     * set after bind still takes effect on the next tap.
     */
    private var startListener: (() -> Unit)? = null
    private var destinationListener: (() -> Unit)? = null

    fun onStartClicked(listener: () -> Unit) = apply { startListener = listener }

    fun onDestinationClicked(listener: () -> Unit) = apply { destinationListener = listener }

    override fun getDefaultLayout() = R.layout.item_pre_order_header

    override fun bind(view: View) {
        val start = header.start.address
        val destination = header.destination.address
        view.findViewById<AddressView>(R.id.header_start).apply {
            displayAddress = start
            setOnClickListener { startListener?.invoke() }
        }
        view.findViewById<TextView>(R.id.header_pickup_hint).apply {
            text = start?.text
            // The hint shows only when requested and when the start address has non-blank text; a
            // null start address counts as blank.
            isVisible = showPickupHint && !start?.text.isNullOrBlank()
        }
        view.findViewById<AddressView>(R.id.header_destination).apply {
            // Without a destination address, its row is hidden.
            isVisible = destination != null
            displayAddress = destination
            setOnClickListener { destinationListener?.invoke() }
        }
        // Formats distanceKm and then durationMinutes into pre_order_header_trip, in that argument
        // order.
        view.findViewById<TextView>(R.id.header_trip).text = view.context.getString(
            R.string.pre_order_header_trip, header.distance.distanceKm, header.distance.durationMinutes)
        view.findViewById<TextView>(R.id.header_product).text = header.product.name
        view.findViewById<TextView>(R.id.header_product_description).apply {
            text = header.product.description
            // A null description hides its line.
            isVisible = header.product.description != null
        }
        val icon = view.findViewById<ImageView>(R.id.header_product_icon)
        // Loads the product icon from its URL, which may be null.
        ImageLoader.with(icon).load(header.product.icon).into(icon)
    }

    override fun unbind(view: View) {
        // Only the two address rows get click listeners in bind, so only those two are cleared
        // here.
        view.findViewById<View>(R.id.header_start).setOnClickListener(null)
        view.findViewById<View>(R.id.header_destination).setOnClickListener(null)
    }

    override fun equals(other: Any?) = super.equals(other) && other is PreOrderHeaderModel &&
        header == other.header && showPickupHint == other.showPickupHint

    /**
     * Combines the same fields as equals, using the usual multiplier 31.
     */
    override fun hashCode() = (31 * super.hashCode() + header.hashCode()) * 31 + showPickupHint.hashCode()
}
