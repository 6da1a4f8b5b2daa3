/*
 * Binds an order's payment row: the line's text, coloured to stay readable against the product's
 * primary colour, and a tap that goes to a listener the owner sets.
 */
package eu.syrelio.features.maps.active

import android.view.View
import android.widget.TextView
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.forms.FormOption
import eu.syrelio.text.bindText
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors

/** The order's payment line, in the product's colours; a tap asks to change it. */
class PaymentModel(private val payment: FormOption.Line) : EpoxyModel<View>() {

    private var listener: (() -> Unit)? = null
    /**
     * Stays at the default colours until colorSet is called, which has to happen before bind to
     * take effect; colours take part in equality, so a change rebinds the row.
     */
    private var colors = ProductColors.defaultColors()

    fun onOptionSelected(listener: () -> Unit) {
        this.listener = listener
    }

    fun colorSet(colors: ProductColors) {
        this.colors = colors
    }

    override fun getDefaultLayout() = R.layout.item_product_order_payment

    override fun bind(view: View) {
        val text = view.findViewById<TextView>(R.id.payment_text)
        bindText(text, payment.text)
        ColorApplier.applyReadableTextColor(text, colors.primary)
        // A read-only payment form disables the row, and a disabled view does not deliver the tap
        // to its click listener.
        view.isEnabled = !payment.form.isReadonly
        view.setOnClickListener { listener?.invoke() }
    }

    override fun equals(other: Any?) = super.equals(other) && other is PaymentModel && payment == other.payment && colors == other.colors

    override fun hashCode() = 31 * (31 * super.hashCode() + payment.hashCode()) + colors.hashCode()
}
