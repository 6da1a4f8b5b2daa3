/*
 * Shows a text-field option as a tappable input and stores what the user enters as a string value
 * in the view model. bindOption uses the field title as the hint, shows text built by
 * ProductMapper from the current value, and installs a click listener. A tap opens FormInputDialog
 * with the product colors and a validator, and each string the dialog emits is saved under this
 * option's id. The dialog's validator and isOptionValid both call isValidInput, so input checks
 * and the final mandatory check apply the same range rule.
 */
package eu.syrelio.features.maps.order.mandatory

import android.os.Bundle
import android.view.View

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.OptionTextField
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.api.model.order.TextInputType
import eu.syrelio.features.maps.order.product.ProductMapper
import eu.syrelio.forms.OptionForm
import eu.syrelio.forms.dialog.FormInputDialog
import eu.syrelio.forms.FormOption.TextOption
import eu.syrelio.text.Text.ChoiceText

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.map_item_mandatory_option_text.*

class MandatoryTextInputOptionFragment : MandatoryOptionFragment() {

    companion object {
        fun newInstance(id: String): MandatoryTextInputOptionFragment {
            return MandatoryTextInputOptionFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }
    }

    // Input is trimmed, and null becomes an empty string. Numeric fields check the parsed integer
    // against min..max inclusive, and other fields check the trimmed length. For example, with min
    // 2 and max 4, numeric " 3 " gives 3 and is valid, while text "abcde" has length 5 and is
    // invalid.
    private fun isValidInput(field: OptionTextField, s: String?): Boolean {
        val input = s?.trim()?.toString() ?: ""

        val range = IntRange(field.min, field.max)
        return when (field.inputType) {
            // Text that is not an integer, or does not fit in an Int, throws and is reported as
            // invalid, so an empty numeric input always fails.
            TextInputType.TYPE_NUMERIC -> try {
                val value = input.toInt()
                value in range
            } catch (ignore: NumberFormatException) {
                false
            }
            else -> input.length in range
        }
    }

    override fun bindOption(option: Pair<ProductOption<*>, OptionValue?>) {
        // Options that are not text fields are skipped.
        val field = option.first as? OptionTextField ?: return
        val currentValue = option.second as? OptionValueString

        input.hint = field.title
        // The shown text comes from the mapper's TextOption, not straight from the stored value.
        val data = ProductMapper.createTextOption(
            field,
            ChoiceText(field.title),
            currentValue?.value,
            OptionForm(field.id, field.type, field.icon, field.isReadonly)
        )

        input.setText(data.text)
        // The listener holds the mapped option and field from this bind, so the dialog opens with
        // them.
        input.setOnClickListener(TextInputClickListener(data, field))
    }

    private inner class TextInputClickListener(
        private val option: TextOption,
        private val field: OptionTextField
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val context = input.context
            // Each tap opens a new dialog, and every string it emits goes to TextInputConsumer.
            FormInputDialog(context)
                .show(option, colors, TextInputValidator(field))
                .subscribe(TextInputConsumer())
        }

        private inner class TextInputConsumer : Consumer<String> {
            override fun accept(s: String) {
                // The emitted string is stored as it is, untrimmed, with the field's type.
                viewModel.setOptionValue(optionId, OptionValueString(optionId, field.type, s))
            }
        }
    }

    private inner class TextInputValidator(
        private val field: OptionTextField
    ) : Function1<String, Boolean> {
        override fun invoke(text: String): Boolean {
            return isValidInput(field, text)
        }
    }

    override fun isOptionValid(data: Pair<ProductOption<*>, OptionValue?>): Boolean {
        // The cast is unchecked, so callers must pass a text-field option or a ClassCastException
        // is thrown.
        val field = data.first as OptionTextField
        val value = data.second as? OptionValueString
        return when {
            // Optional fields always pass, even when empty. For mandatory fields a missing value
            // is checked as an empty string.
            field.isMandatory.not() -> true
            else -> isValidInput(field, value?.value)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.map_item_mandatory_option_text
    }
}
