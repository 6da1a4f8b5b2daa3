package eu.syrelio.features.maps.order.product

import eu.syrelio.api.model.order.OptionCheckbox
import eu.syrelio.api.model.order.OptionCostCenter
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionHelp
import eu.syrelio.api.model.order.OptionList
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionTextField
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueBoolean
import eu.syrelio.api.model.order.OptionValueCostCenter
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.OptionValueStringList
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.common.DateFormatter
import eu.syrelio.forms.FormOption
import eu.syrelio.features.maps.order.OrderDraft
import eu.syrelio.forms.OptionForm
import eu.syrelio.text.Text
import javax.inject.Inject

/**
 * Turns a product's options, with the values chosen so far, into the rows of an options form.
 * A chosen value wins over the option's own value.
 */
class ProductMapper @Inject constructor() {

    /** The rows of a product's options sheet: the help rows apart from the other options. */
    class ProductOptions(val helpHeaders: List<FormOption<*>>, val options: List<FormOption<*>>)

    /** The chosen product's options with the draft's values, leaving out what the sheet shows elsewhere (addresses, payment, info box). */
    fun map(draft: OrderDraft): ProductOptions {
        val shown = draft.product?.allOptions.orEmpty().filter { it.id !in HIDDEN && it.type != "Payment" && it.type != "Infobox" }
        val (help, others) = shown.partition { it is OptionHelp }
        return ProductOptions(mapOptions(help.asSequence(), draft.options), mapOptions(others.asSequence(), draft.options))
    }

    fun mapOptions(options: Sequence<ProductOption<*>>, values: Map<String, OptionValue>): List<FormOption<*>> =
        options.map { mapOption(it, values[it.id]) }.toList()

    fun mapOption(option: ProductOption<*>, value: OptionValue?): FormOption<*> {
        val form = OptionForm(option.id, option.type, option.icon, option.isReadonly)
        val title = Text.ChoiceText(option.title)
        return when (option) {
            is OptionCheckbox -> FormOption.BooleanOption(form, title, (value as? OptionValueBoolean)?.value ?: option.checked)
            is OptionTextField -> createTextOption(option, title, (value as? OptionValueString)?.value ?: option.value, form)
            is OptionList -> {
                val choices = option.choiceList.map { FormOption.Choice(it.id, Text.ChoiceText(it.text)) }
                val selected = (value as? OptionValueStringList)?.value ?: option.value
                if (option.isMultiChoiceMode) FormOption.ChoiceOption.MultiChoiceOption(form, title, choices, selected)
                else FormOption.ChoiceOption.SingleChoiceOption(form, title, choices, (value as? OptionValueString)?.value ?: selected.firstOrNull())
            }
            // The payment shows as one line: the chosen method, else the option's title.
            is OptionPayment -> FormOption.Line(form, Text.ChoiceText(
                option.paymentMethodList.firstOrNull { it.id == option.value.paymentMethodID }?.title ?: option.title))
            // The date shows the time chosen, else the option's own.
            is OptionDate -> FormOption.ClickOption(form, title, option, Text.ChoiceText(
                DateFormatter.formatTitle((value as? OptionValueLocalDateTime)?.value ?: option.selectedDate)))
            // The cost centre shows the one chosen.
            is OptionCostCenter -> FormOption.ClickOption(form, title, option, (value as? OptionValueCostCenter)?.value?.name.toText())
            else -> FormOption.ClickOption(form, title, option)
        }
    }

    companion object {
        private val HIDDEN = setOf("A-ADR", "Z-ADR", "A-HST", "Z-HST")

        @JvmStatic
        fun createTextOption(field: OptionTextField, title: Text, value: String?, form: OptionForm) =
            FormOption.TextOption(form, title, value ?: field.value)
    }
}

/** The value an edited row gives its option; null for rows that hold none (lines, taps, buttons). */
fun FormOption<*>.toOptionValue(): OptionValue? = when (this) {
    is FormOption.BooleanOption -> OptionValueBoolean(id, form.type, value)
    is FormOption.TextOption -> OptionValueString(id, form.type, text)
    is FormOption.ChoiceOption.SingleChoiceOption -> OptionValueString(id, form.type, selected)
    is FormOption.ChoiceOption.MultiChoiceOption -> OptionValueStringList(id, form.type, selected)
    else -> null
}
