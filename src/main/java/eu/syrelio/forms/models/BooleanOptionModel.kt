/*
 * Binds a check box to a BooleanOption and passes each user toggle to the listener set with
 * onChanged.
 */
package eu.syrelio.forms.models

import android.content.res.ColorStateList
import android.view.View
import android.widget.CompoundButton
import androidx.core.widget.CompoundButtonCompat
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.R

/** A check box; a tap reports the new state. */
class BooleanOptionModel(private val booleanOption: FormOption.BooleanOption) : FormOptionModel(booleanOption) {

    private var listener: ((Boolean) -> Unit)? = null

    fun onChanged(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun getDefaultLayout() = R.layout.form_option_boolean

    override fun bind(view: View) {
        super.bind(view)
        val box = view.findViewById<CompoundButton>(R.id.form_switch)
        // Removing the old listener before setting the state keeps the bound value, put into a
        // reused view, from being reported as a user change.
        box.setOnCheckedChangeListener(null)
        box.text = booleanOption.text.resolve(view.context)
        box.isChecked = booleanOption.value
        box.isEnabled = !isReadonly
        CompoundButtonCompat.setButtonTintList(box, ColorStateList.valueOf(colors.primary))
        // Set last, so only toggles after binding reach the listener; with no listener set,
        // toggles are dropped.
        box.setOnCheckedChangeListener { _, checked -> listener?.invoke(checked) }
    }
}
