/*
 * Shows the chosen item of a SingleChoiceOption in a row and edits it in a single-choice dialog;
 * the picked id goes to the onChanged listener.
 */
package eu.syrelio.forms.models

import android.view.View
import androidx.appcompat.app.AlertDialog
import eu.syrelio.forms.FormOption
import eu.syrelio.text.Text

/** A row showing the selected choice; a tap opens the list of choices and reports the id picked. */
class SingleChoiceOptionModel(private val choiceOption: FormOption.ChoiceOption.SingleChoiceOption) : RowOptionModel(choiceOption) {

    private var listener: ((String?) -> Unit)? = null

    fun onChanged(listener: (String?) -> Unit) {
        this.listener = listener
    }

    override val title get() = choiceOption.text

    /**
     * Text.Empty when nothing is selected or when the selected id is not among the choices.
     */
    override fun valueText(view: View) = choiceOption.choices.firstOrNull { it.id == choiceOption.selected }?.text ?: Text.Empty

    override fun isClearable() = choiceOption.selected != null

    override fun onRowClicked(view: View) {
        val context = view.context
        val choices = choiceOption.choices
        // indexOfFirst gives -1 when no choice matches, and the dialog then shows nothing checked.
        // A tap on an item closes the dialog at once, so there is no OK button, and picking the
        // item already selected still reports it.
        AlertDialog.Builder(context)
                .setTitle(title.resolve(context))
                .setSingleChoiceItems(choices.map { it.text.resolve(context) }.toTypedArray(), choices.indexOfFirst { it.id == choiceOption.selected }) { dialog, which ->
                    dialog.dismiss()
                    listener?.invoke(choices[which].id)
                }
                .show()
    }
}
