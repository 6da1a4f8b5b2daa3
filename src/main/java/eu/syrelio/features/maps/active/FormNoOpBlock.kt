/*
 * Singleton FormOption callback whose invoke forwards to ignoreForm, which does nothing.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.forms.FormOption

object FormNoOpBlock : (FormOption<*>) -> Unit {

    override fun invoke(option: FormOption<*>) = ignoreForm(option)

    fun ignoreForm(option: FormOption<*>) {}
}
