/*
 * Shows a TextOption as a row and edits it in FormInputDialog; the text confirmed with OK goes to
 * the onChanged listener.
 */
package eu.syrelio.forms.models

import android.view.View
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.dialog.FormInputDialog
import eu.syrelio.text.Text

/** A text row; a tap opens the input dialog, whose text is reported. */
class TextOptionModel(private val textOption: FormOption.TextOption) : RowOptionModel(textOption) {

    private var listener: ((String) -> Unit)? = null

    fun onChanged(listener: (String) -> Unit) {
        this.listener = listener
    }

    override val title get() = textOption.title

    /**
     * A null text shows Text.Empty, while an empty string shows as a plain empty text.
     */
    override fun valueText(view: View) = textOption.text?.let { Text.Plain(it) } ?: Text.Empty

    override fun isClearable() = !textOption.text.isNullOrEmpty()

    /**
     * The validator accepts any text, so OK is always enabled. Cancelling completes the Maybe and
     * reports nothing.
     */
    override fun onRowClicked(view: View) {
        FormInputDialog(view.context)
                .show(textOption, colors) { true }
                .subscribe { listener?.invoke(it) }
    }
}
