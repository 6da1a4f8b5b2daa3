/*
 * What the welcome screen shows: its pages and the quick sign-up button.
 */
package eu.syrelio.features.login.welcome

import eu.syrelio.api.model.WelcomeItem

interface WelcomeView {

    fun showWelcomeItems(items: List<@JvmSuppressWildcards WelcomeItem>)

    fun showSignUpButton()

    fun hideSignUpButton()
}
