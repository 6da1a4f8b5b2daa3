package eu.syrelio.features.menu.help

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.Help
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Loads the help entries for a filter (all entries without one). An entry with sub entries opens
 * them on a new level; an entry with a page opens the page.
 */
class HelpPresenterImpl(private val view: HelpView, private val api: TaxiBackendApi) : HelpPresenter {

    override fun loadHelps(filter: String?) {
        view.showProgress()
        api.getHelp(filter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ helps ->
                view.showContent()
                if (helps.isEmpty()) view.showEmpty() else view.showHelps(helps)
            }, { view.showError() })
    }

    override fun onHelpClicked(help: Help) {
        when {
            !help.subItems.isNullOrEmpty() -> view.openHelp(help)
            help.url != null -> view.selectHelp(help)
        }
    }
}
