/*
 * Binds a button for a ButtonOption, styled in the model's colours, and passes taps to the
 * listener set with onClick.
 */
package eu.syrelio.forms.models

import android.view.View
import android.widget.Button
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.R
import eu.syrelio.text.bindText
import eu.syrelio.theme.ColorApplier

/** A button in the product colours that reports taps. */
class ButtonOptionModel(private val buttonOption: FormOption.ButtonOption) : FormOptionModel(buttonOption) {

    private var listener: (() -> Unit)? = null

    fun onClick(listener: () -> Unit) {
        this.listener = listener
    }

    override fun getDefaultLayout() = R.layout.form_option_button

    override fun bind(view: View) {
        super.bind(view)
        val button = view.findViewById<Button>(R.id.form_button)
        bindText(button, buttonOption.text)
        ColorApplier.styleButton(button, colors)
        // A read-only option gets a disabled button, so its taps never reach the listener.
        button.isEnabled = !isReadonly
        // The listener is read at tap time, so one set after binding still gets the tap.
        button.setOnClickListener { listener?.invoke() }
    }
}
