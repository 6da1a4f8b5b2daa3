package eu.syrelio.features.login.signin

interface SignInPresenter {

    /** Quick sign-up: an account without data, signed in at once. */
    fun startSignUp()
}
