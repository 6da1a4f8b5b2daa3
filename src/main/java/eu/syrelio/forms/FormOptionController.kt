/*
 * Turns a list of form options into Epoxy row models, each wired back to this controller. A
 * subclass calls addOption for each option. It picks a model by the option's subtype and applies
 * the current colors, a clear handler and the option's id. Value edits copy the option and swap
 * the copy into options by id, then report it through onOptionChanged. Click, line and button rows
 * only forward the option to onOptionClicked.
 */
package eu.syrelio.forms

import com.airbnb.epoxy.EpoxyController
import eu.syrelio.forms.models.BooleanOptionModel
import eu.syrelio.forms.models.ButtonOptionModel
import eu.syrelio.forms.models.ClickOptionModel
import eu.syrelio.forms.models.FormOptionModel
import eu.syrelio.forms.models.MultiChoiceOptionModel
import eu.syrelio.forms.models.SingleChoiceOptionModel
import eu.syrelio.forms.models.TextOptionModel
import eu.syrelio.resource.Resource
import eu.syrelio.theme.ProductColors

abstract class FormOptionController(
        protected val onOptionChanged: (FormOption<*>) -> Unit,
        val onOptionClicked: (FormOption<*>) -> Unit,
        protected val onOptionCleared: (FormOption<*>) -> Unit
) : EpoxyController() {

    var colors by ObservableValue(ProductColors.defaultColors())

    var options by ObservableValue<Resource<List<FormOption<*>>>>(Resource.Empty())

    // Swaps the entry carrying the same id for the given option
    private fun replace(list: List<FormOption<*>>?, option: FormOption<*>): List<FormOption<*>>? {
        // A null list (for example no data in the resource) stays null, and when no entry matches
        // the id the list comes back with the same entries.
        return list?.map {
            if (it.id == option.id) option else it
        }
    }

    private fun update(option: FormOption<*>) {
        // The edited copy is written back into the resource, so later reads of options see the new
        // value before the callback runs.
        options = options.withData(replace(options.data, option))
        onOptionChanged.invoke(option)
    }

    protected fun addOption(option: FormOption<*>) {
        val model: FormOptionModel = when (option) {
            is FormOption.BooleanOption -> BooleanOptionModel(option).apply {
                // The copy is made from the option captured when the model was built, so each edit
                // starts from that snapshot and not from the latest value in options.
                onChanged { update(option.copy(value = it)) }
            }
            is FormOption.TextOption -> TextOptionModel(option).apply {
                onChanged { update(option.copy(text = it)) }
            }
            is FormOption.ChoiceOption.SingleChoiceOption -> SingleChoiceOptionModel(option).apply {
                onChanged { update(option.copy(selected = it)) }
            }
            is FormOption.ChoiceOption.MultiChoiceOption -> MultiChoiceOptionModel(option).apply {
                onChanged { update(option.copy(selected = it)) }
            }
            is FormOption.ClickOption -> ClickOptionModel(option).apply {
                onClick { onOptionClicked.invoke(option) }
            }
            is FormOption.Line -> ClickOptionModel(FormOption.ClickOption(option.form, option.text, Unit)).apply {
                onClick { onOptionClicked.invoke(option) }
            }
            is FormOption.ButtonOption -> ButtonOptionModel(option).apply {
                onClick { onOptionClicked.invoke(option) }
            }
            else -> {
                // Any other subtype fails while building models instead of being skipped.
                throw IllegalStateException("Unsupported ${option.javaClass.simpleName}")
            }
        }
        model.colors = colors
        model.onClear { onOptionCleared.invoke(option) }
        // The Epoxy model id comes from the option id, which is also the key replace matches on.
        model.id(option.id)
        model.addTo(this)
    }

}
