/*
 * Loads help entries for a filter and handles a tapped entry.
 */
package eu.syrelio.features.menu.help

import eu.syrelio.api.model.Help

interface HelpPresenter {
    fun loadHelps(filter: String?)
    fun onHelpClicked(help: Help)
}
