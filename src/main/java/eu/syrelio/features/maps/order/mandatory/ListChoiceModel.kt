/*
 * Binds one choice of a list option into an Epoxy row, picking the layout by singleSelection. Both
 * layouts must have a CompoundButton as root, since bind casts the view to one.
 */
package eu.syrelio.features.maps.order.mandatory

import android.content.res.ColorStateList
import android.view.View
import android.widget.CompoundButton
import androidx.core.widget.CompoundButtonCompat
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.R
import eu.syrelio.text.Text
import eu.syrelio.theme.ProductColors

/** One choice of a list option: a radio button for a single choice, else a check box. */
class ListChoiceModel(
        private val singleSelection: Boolean,
        private val text: Text,
        private val colors: ProductColors,
        private val isSelected: Boolean
) : EpoxyModel<View>() {

    private var listener: (() -> Unit)? = null

    fun onSelect(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getDefaultLayout() = if (singleSelection) R.layout.item_list_choice_single else R.layout.item_list_choice_multi

    override fun bind(view: View) {
        val button = view as CompoundButton
        // Cleared before isChecked is set, so a listener left on a recycled view doesn't fire for
        // this state.
        button.setOnCheckedChangeListener(null)
        button.text = text.resolve(view.context)
        button.isChecked = isSelected
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(colors.primary))
        // Reported on click, not on check change, so the caller decides the new state; the
        // button's own toggle is replaced by isSelected on the next bind.
        button.setOnClickListener { listener?.invoke() }
    }

    override fun equals(other: Any?) = super.equals(other) && other is ListChoiceModel && singleSelection == other.singleSelection &&
            text == other.text && colors == other.colors && isSelected == other.isSelected

    /**
     * The listener is left out of both equals and hashCode, so a new listener alone doesn't count
     * as a change.
     */
    override fun hashCode() = listOf(super.hashCode(), singleSelection, text, colors, isSelected).hashCode()
}
