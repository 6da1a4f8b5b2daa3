/*
 * Both public calls share one save flow: update the user at the backend, reload the user and store
 * it, then report the updated data. They differ only in the view callback; saveUserData also
 * checks whether a phone check is pending. Any failure without a backend error is reported as a
 * network error.
 */
package eu.syrelio.features.userdata

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.common.session.SessionCleaner
import eu.syrelio.data.user.UserRepository
import eu.syrelio.features.login.signin.PhoneNumberView
import eu.syrelio.features.login.signin.UserDataPresenter
import eu.syrelio.features.login.signin.backendError
import eu.syrelio.features.login.signin.isPhoneCheckPending
import eu.syrelio.features.login.signin.onMainThread
import io.reactivex.disposables.CompositeDisposable

/**
 * Saves the signed-in user's data at the backend and keeps the saved user in [userRepository].
 * A session that the backend no longer knows (401) is ended through [sessionCleaner].
 */
class UserDataPresenterImpl(
        private val view: PhoneNumberView,
        private val api: TaxiBackendApi,
        private val userRepository: UserRepository,
        private val sessionCleaner: SessionCleaner
) : UserDataPresenter {

    private val disposables = CompositeDisposable()

    override fun saveUserData(userData: UserData) = save(userData) {
        if (isPhoneCheckPending(it)) view.onUserDataSavedForValidation(it) else view.onUserDataSaved(it)
    }

    override fun sendUserData(userData: UserData) = save(userData, view::onUserDataSent)

    private fun save(userData: UserData, onSaved: (UserData) -> Unit) {
        val request = UserRequest().apply { setUserData(userData) }
        disposables.add(api.updateUser(request)
                .flatMap { result -> api.getUser().map { userRepository.saveUser(it); result.userData } }
                .onMainThread()
                .subscribe(onSaved) { error ->
                    val backendError = error.backendError
                    when {
                        backendError == null -> view.onNetworkError()
                        else -> {
                            // The session is cleared first, and the error is still shown for a
                            // 401.
                            if (backendError.httpCode == 401) sessionCleaner.setUser(null)
                            view.showError(backendError)
                        }
                    }
                })
    }
}
