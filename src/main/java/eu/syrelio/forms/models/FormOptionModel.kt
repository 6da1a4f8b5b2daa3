package eu.syrelio.forms.models

import android.view.View
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.R
import eu.syrelio.theme.ProductColors

/**
 * The Epoxy model of one form row. Rows that can be cleared show a clear button, which calls the
 * [onClear] listener. Two models are equal when they show the same option in the same colours.
 */
abstract class FormOptionModel(val option: FormOption<*>) : EpoxyModel<View>() {

    var colors: ProductColors = ProductColors.defaultColors()

    private var clearListener: (() -> Unit)? = null

    fun onClear(listener: () -> Unit) {
        clearListener = listener
    }

    /** Whether the row has a value the user may clear. */
    protected open fun isClearable() = false

    protected val isReadonly get() = option.form.isReadonly

    override fun bind(view: View) {
        view.isEnabled = !isReadonly
        view.findViewById<View>(R.id.form_clear)?.apply {
            visibility = if (isClearable() && !isReadonly) View.VISIBLE else View.GONE
            setOnClickListener { clearListener?.invoke() }
        }
    }

    override fun equals(other: Any?) =
            super.equals(other) && other is FormOptionModel && option == other.option && colors == other.colors

    override fun hashCode() = 31 * (31 * super.hashCode() + option.hashCode()) + colors.hashCode()
}
