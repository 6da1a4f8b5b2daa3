/*
 * Binds one row of the message list: the message's title in a checkable text, its tick, and a tap
 * forwarded to a listener the owner sets.
 */
package eu.syrelio.features.maps.active

import android.view.View
import android.widget.CheckedTextView
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel

/** One suggested message to the driver, ticked when [checked]; a tap picks it. */
class MessageModel(private val message: OrderMessageActivity.Message, private val checked: Boolean) : EpoxyModel<View>() {

    private var listener: (() -> Unit)? = null

    fun onClick(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getDefaultLayout() = R.layout.item_order_message

    override fun bind(view: View) {
        val text = view.findViewById<CheckedTextView>(R.id.message)
        text.text = message.title
        text.isChecked = checked
        view.setOnClickListener { listener?.invoke() }
    }

    /**
     * The tick is part of equality, so a row whose checked state changes is bound again; hashCode
     * folds in the same two fields.
     */
    override fun equals(other: Any?) =
        super.equals(other) && other is MessageModel && message == other.message && checked == other.checked

    override fun hashCode() = 31 * (31 * super.hashCode() + message.hashCode()) + checked.hashCode()
}
