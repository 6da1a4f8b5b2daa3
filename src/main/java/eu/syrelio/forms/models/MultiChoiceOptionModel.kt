/*
 * Shows the chosen items of a MultiChoiceOption in a row and edits them in a checklist dialog; the
 * new list of ids goes to the onChanged listener.
 */
package eu.syrelio.forms.models

import android.view.View
import androidx.appcompat.app.AlertDialog
import eu.syrelio.forms.FormOption
import eu.syrelio.text.Text

/** A row showing the selected choices; a tap opens the list of choices and reports the ids checked on OK. */
class MultiChoiceOptionModel(private val choiceOption: FormOption.ChoiceOption.MultiChoiceOption) : RowOptionModel(choiceOption) {

    private var listener: ((List<String>) -> Unit)? = null

    fun onChanged(listener: (List<String>) -> Unit) {
        this.listener = listener
    }

    override val title get() = choiceOption.text

    override fun valueText(view: View): Text {
        // Follows the order of choices, not of the selected ids, and skips ids with no matching
        // choice: choices A, B, C with selected [c, a] show "A, C".
        val selected = choiceOption.choices.filter { it.id in choiceOption.selected }
        return if (selected.isEmpty()) Text.Empty else Text.Plain(selected.joinToString(", ") { it.text.resolve(view.context) })
    }

    override fun isClearable() = choiceOption.selected.isNotEmpty()

    override fun onRowClicked(view: View) {
        val context = view.context
        val choices = choiceOption.choices
        // Working copy that the dialog toggles in place. OK reads it and Cancel drops it, so the
        // option itself is never changed here.
        val checked = BooleanArray(choices.size) { choices[it].id in choiceOption.selected }
        // OK reports the checked ids in choice order, which may be an empty list; Cancel reports
        // nothing.
        AlertDialog.Builder(context)
                .setTitle(title.resolve(context))
                .setMultiChoiceItems(choices.map { it.text.resolve(context) }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(android.R.string.ok) { _, _ -> listener?.invoke(choices.filterIndexed { i, _ -> checked[i] }.map { it.id }) }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }
}
