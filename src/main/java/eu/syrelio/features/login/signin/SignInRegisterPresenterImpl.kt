/*
 * Both flows run on the IO scheduler, pass the answer to keepSession to store the session, and
 * report on the main thread. Progress is shown before each request and hidden in doFinally.
 * Sign-in turns an unverified e-mail into an EmailNotVerifiedException before any session is kept,
 * and onError routes that to onEmailResult. All subscriptions share one CompositeDisposable that
 * detach clears.
 */
package eu.syrelio.features.login.signin

import eu.syrelio.App
import eu.syrelio.api.model.signup.DeviceInfo
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.user.UserManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * Signs in with e-mail and password, and registers a new account (with the social account of
 * [UserData.getSocialMediaAccountData], if any), against the backend.
 *
 * @param attributeRegistration the attribution of the install, sent with a registration
 */
class SignInRegisterPresenterImpl(
        private val view: SignInRegisterView,
        app: App,
        private val attributeRegistration: String?,
        private val userManager: UserManager
) : SignInRegisterPresenter {

    private val api = app.getBackendApi()
    private val disposables = CompositeDisposable()

    /** An account whose e-mail address is not verified yet is not signed in. */
    override fun signIn(email: String, password: String) {
        val request = UserRequest().apply {
            setUserData(UserData().apply {
                this.email = email
                setPassword(password)
            })
        }
        view.showProgress()
        disposables.add(api.signIn(request)
                .flatMap {
                    // Failing here skips keepSession, so no session is stored for an account whose
                    // e-mail is unverified.
                    if (it.userData.isEmailVerified) userManager.keepSession(api, it)
                    else Single.error(EmailNotVerifiedException(it.userData))
                }
                .onMainThread()
                .doFinally { view.hideProgress() }
                .subscribe({
                    // While the branding's phone check is still pending, keepSession has not
                    // completed the login, so the user is reported as saved rather than complete.
                    if (isPhoneCheckPending(it)) view.onUserDataSaved(it) else view.onRegisterComplete(it)
                }, ::onError))
    }

    override fun register(userData: UserData, socialUserId: String?) {
        val signUp = SignUpData().apply {
            setUserData(userData)
            setDeviceInfo(DeviceInfo.DEFAULT)
            setAttributedAppId(attributeRegistration)
            // The token is null when userData has no social account, so a plain registration sends
            // none.
            setSocialMediaToken(userData.socialMediaAccountData?.socialMediaToken)
        }
        view.showProgress()
        disposables.add(api.register(signUp)
                .flatMap { userManager.keepSession(api, it) }
                .onMainThread()
                .doFinally { view.hideProgress() }
                .subscribe(view::onRegisterSuccess, ::onError))
    }

    override fun detach() {
        disposables.clear()
    }

    private fun onError(error: Throwable) {
        if (error is EmailNotVerifiedException) view.onEmailResult(error.userData) else view.onBackendError(error.backendError)
    }
}
