/*
 * Binds one option row of the message list with its title and selection tick; the tap hands the
 * tapped view to a listener the owner sets.
 */
package eu.syrelio.features.maps.active

import android.view.View
import android.widget.CheckedTextView
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel

/** One predefined message or reason; a tap selects it. */
class MessageOptionModel(
    private val message: OrderMessageActivity.Message,
    private val selected: Boolean
) : EpoxyModel<View>() {

    private var listener: ((View) -> Unit)? = null

    fun onSelectedClick(listener: (View) -> Unit) {
        this.listener = listener
    }

    override fun getDefaultLayout() = R.layout.item_order_message

    override fun bind(view: View) {
        view.findViewById<CheckedTextView>(R.id.message).apply {
            text = message.title
            isChecked = selected
        }
        // The listener is read at tap time and receives the tapped row view; with none set, the
        // tap does nothing. The selected flag takes part in equals, so a selection change rebinds
        // the row.
        view.setOnClickListener { listener?.invoke(it) }
    }

    override fun equals(other: Any?) = super.equals(other) && other is MessageOptionModel && message == other.message && selected == other.selected

    override fun hashCode() = 31 * super.hashCode() + message.hashCode()
}
