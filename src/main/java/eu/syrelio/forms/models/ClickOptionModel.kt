/*
 * Shows a ClickOption as a title-and-value row and forwards taps on editable rows to the onClick
 * listener.
 */
package eu.syrelio.forms.models

import android.view.View
import eu.syrelio.forms.FormOption
import eu.syrelio.text.Text

/** A row that reports taps. */
class ClickOptionModel(private val clickOption: FormOption.ClickOption<*>) : RowOptionModel(clickOption) {

    private var listener: (() -> Unit)? = null

    fun onClick(listener: () -> Unit) {
        this.listener = listener
    }

    override val title get() = clickOption.text

    /**
     * Text.Empty unless the option was given a value.
     */
    override fun valueText(view: View) = clickOption.value

    override fun onRowClicked(view: View) {
        listener?.invoke()
    }
}
