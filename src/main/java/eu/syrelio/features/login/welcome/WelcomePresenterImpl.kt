package eu.syrelio.features.login.welcome

import eu.syrelio.api.model.WelcomeData
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.data.JsonResource

/**
 * The welcome pages of the branding's welcome JSON, and the quick sign-up button as the branding
 * allows it.
 */
class WelcomePresenterImpl(
        private val view: WelcomeView,
        private val brandingConfig: BrandingConfig,
        private val welcomeResource: JsonResource<WelcomeData>
) : WelcomePresenter {

    override fun loadWelcomeItems() {
        view.showWelcomeItems(welcomeResource.read().welcomeItemList.orEmpty())
    }

    override fun updateSignUpButton() {
        if (brandingConfig.brandingData.isLoginRequired) view.hideSignUpButton() else view.showSignUpButton()
    }
}
