package eu.syrelio.features.login.signin

interface SignInPresenter {

    /** Quick sign-up: an account without data, signed in at once. */
    fun startSignUp()

    /** Drops the answer of a sign-up still running. */
    fun detach()
}
