/*
 * Screen states for help: progress, content, empty or error, the entries, and opening an entry.
 */
package eu.syrelio.features.menu.help

import eu.syrelio.api.model.Help

interface HelpView {
    fun showProgress()
    fun showContent()
    fun showEmpty()
    fun showError()
    fun showHelps(help: List<@JvmSuppressWildcards Help>?)
    fun openHelp(help: Help)
    fun openHelpUrl(help: Help)
    fun selectHelp(h: Help)
}
