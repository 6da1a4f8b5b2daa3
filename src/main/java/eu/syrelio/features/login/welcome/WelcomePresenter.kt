package eu.syrelio.features.login.welcome

interface WelcomePresenter {

    fun loadWelcomeItems()

    /** Quick sign-up is offered only where the branding does not require a login. */
    fun updateSignUpButton()
}
