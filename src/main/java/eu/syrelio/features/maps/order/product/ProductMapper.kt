package eu.syrelio.features.maps.order.product

import eu.syrelio.api.model.order.OptionCheckbox
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionList
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionTextField
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueBoolean
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.OptionValueStringList
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.common.DateFormatter
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.OptionForm
import eu.syrelio.text.Text
import javax.inject.Inject

/**
 * Turns a product's options, with the values chosen so far, into the rows of an options form.
 * A chosen value wins over the option's own value.
 */
class ProductMapper @Inject constructor() {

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
                else FormOption.ChoiceOption.SingleChoiceOption(form, title, choices, selected.firstOrNull())
            }
            // The payment shows as one line: the chosen method, else the option's title.
            is OptionPayment -> FormOption.Line(form, Text.ChoiceText(
                option.paymentMethodList.firstOrNull { it.id == option.value.paymentMethodID }?.title ?: option.title))
            // The date shows the time chosen, else the option's own.
            is OptionDate -> FormOption.ClickOption(form, title, option, Text.ChoiceText(
                DateFormatter.formatTitle((value as? OptionValueLocalDateTime)?.value ?: option.selectedDate)))
            else -> FormOption.ClickOption(form, title, option)
        }
    }

    companion object {
        @JvmStatic
        fun createTextOption(field: OptionTextField, title: Text, value: String?, form: OptionForm) =
            FormOption.TextOption(form, title, value ?: field.value)
    }
}
