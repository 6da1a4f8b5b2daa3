package eu.syrelio.features.maps.rating

import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.core.widget.doAfterTextChanged
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.features.maps.active.OrderMessageActivity

/**
 * The free-text entry: a choice titled by [item] with a text field holding [currentMessage].
 * When [focusMessageIfEmpty] and the text is empty, the field takes the focus.
 */
class CustomMessageModel(
    private val item: OrderMessageActivity.Message,
    private val currentMessage: String,
    private val focusMessageIfEmpty: Boolean,
    private val selected: Boolean
) : EpoxyModel<View>() {

    private var selectedListener: (() -> Unit)? = null
    private var messageListener: ((String) -> Unit)? = null

    fun onSelectedClick(listener: () -> Unit) {
        selectedListener = listener
    }

    fun onMessageChanged(listener: (String) -> Unit) {
        messageListener = listener
    }

    override fun getDefaultLayout() = R.layout.item_custom_message

    override fun bind(view: View) {
        val choice = view.findViewById<RadioButton>(R.id.custom_selected)
        choice.text = item.title
        choice.isChecked = selected
        choice.setOnClickListener { selectedListener?.invoke() }
        val input = view.findViewById<EditText>(R.id.custom_message)
        // The watcher of an earlier bind is dropped, and the text is only rewritten when it
        // differs, so typing keeps the cursor.
        (input.tag as? TextWatcher)?.let { input.removeTextChangedListener(it) }
        if (input.text.toString() != currentMessage) {
            input.setText(currentMessage)
            input.setSelection(currentMessage.length)
        }
        input.tag = input.doAfterTextChanged { messageListener?.invoke(it.toString()) }
        if (focusMessageIfEmpty && currentMessage.isEmpty()) input.requestFocus()
    }

    override fun equals(other: Any?) = super.equals(other) && other is CustomMessageModel && item == other.item &&
        currentMessage == other.currentMessage && focusMessageIfEmpty == other.focusMessageIfEmpty && selected == other.selected

    override fun hashCode() = 31 * super.hashCode() + currentMessage.hashCode()
}
