/*
 * Callback that forwards each clicked FormOption unchanged to the receiver's formOptionClicked
 * method.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.forms.FormOption

class FormOptionClickAdapter(private val receiver: ActiveOrderActions) : (FormOption<*>) -> Unit {

    override fun invoke(option: FormOption<*>) = onFormOptionClicked(option)

    fun onFormOptionClicked(option: FormOption<*>) {
        receiver.formOptionClicked(option)
    }
}
