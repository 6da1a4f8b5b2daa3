/*
 * Quick sign-up runs one chain: register an empty account, keep its session through keepSession,
 * then report the user on the main thread. Each request joins one CompositeDisposable, which
 * detach clears, so an answer arriving after detach is dropped.
 */
package eu.syrelio.features.login.signin

import eu.syrelio.App
import eu.syrelio.api.model.signup.DeviceInfo
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.user.UserManager
import io.reactivex.disposables.CompositeDisposable

/**
 * Quick sign-up: registers an account without data and signs it in at once.
 *
 * @param attributeRegistration the attribution of the install, sent with the registration
 */
class SignInPresenterImpl(
        private val view: SignInView,
        app: App,
        private val attributeRegistration: String?,
        private val userManager: UserManager
) : SignInPresenter {

    private val api = app.getBackendApi()
    private val disposables = CompositeDisposable()

    override fun startSignUp() {
        val signUp = SignUpData().apply {
            setUserData(UserData())
            setDeviceInfo(DeviceInfo.DEFAULT)
            setAttributedAppId(attributeRegistration)
        }
        // Progress is hidden in doFinally, which runs on success, on error and on disposal alike.
        view.showProgress()
        disposables.add(api.register(signUp)
                .flatMap { userManager.keepSession(api, it) }
                .onMainThread()
                .doFinally { view.hideProgress() }
                .subscribe(view::onUserLoggedIn) { error ->
                    val backendError = error.backendError
                    // A failure without a backend error, such as a network failure, is shown as a
                    // connection error.
                    if (backendError != null) view.showError(backendError) else view.showConnectionError()
                })
    }

    override fun detach() {
        disposables.clear()
    }
}
