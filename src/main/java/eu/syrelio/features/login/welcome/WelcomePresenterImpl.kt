package eu.syrelio.features.login.welcome

import eu.syrelio.R
import eu.syrelio.api.model.WelcomeData
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.data.JsonResource

/**
 * The welcome pages of the branding's welcome JSON, each with its placeholder image, and the quick
 * sign-up button as the branding allows it.
 */
class WelcomePresenterImpl(
        private val view: WelcomeView,
        private val brandingConfig: BrandingConfig,
        private val welcomeResource: JsonResource<WelcomeData>
) : WelcomePresenter {

    override fun loadWelcomeItems() {
        view.showWelcomeItems(welcomeResource.read().welcomeItemList.orEmpty()
                .onEachIndexed { index, item -> item.imageRes = PAGE_IMAGES[index % PAGE_IMAGES.size] })
    }

    override fun updateSignUpButton() {
        if (brandingConfig.brandingData.isLoginRequired) view.hideSignUpButton() else view.showSignUpButton()
    }

    private companion object {
        /** The JSON names no image, so the pages take these in turn. */
        val PAGE_IMAGES = intArrayOf(R.drawable.welcome_page_1, R.drawable.welcome_page_2, R.drawable.welcome_page_3)
    }
}
