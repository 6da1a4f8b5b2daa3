/*
 * Runs a social sign-in call and sends its result to the view, with progress shown until the call
 * ends either way. A user the backend returns without a phone number goes to the profile form,
 * prefilled from the social account. Any other user first has its session kept through
 * UserManager, then the view hears of success. Subclasses build the call and the account data and
 * supply the error handler.
 */
package eu.syrelio.features.signup.social

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.UserStatus
import eu.syrelio.api.model.signup.SocialMediaAccountData
import eu.syrelio.api.model.signup.UserBasicData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserResult
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.features.login.signin.SignInRegisterView
import eu.syrelio.features.login.signin.isPhoneCheckPending
import eu.syrelio.features.login.signin.keepSession
import eu.syrelio.features.login.signin.onMainThread
import eu.syrelio.user.UserManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

/**
 * The backend side of a sign-in with a social account, shared by the Facebook, Google and Amazon
 * presenters. An account without a phone number first completes its profile in the form, which
 * then registers it with the social account; any other is signed in.
 */
open class SocialSignIn(
        private val view: SignInRegisterView,
        protected val api: TaxiBackendApi,
        private val userManager: UserManager
) {

    private val disposables = CompositeDisposable()

    protected fun signIn(call: Single<UserResult>, account: SocialMediaAccountData, onError: (Throwable) -> Unit) {
        view.showProgress()
        // keepSession runs only for users with a phone number; a user without one passes through
        // unchanged, so no session is kept for it.
        disposables.add(call
                .flatMap { if (it.userData.userPhoneNumber == null) Single.just(it.userData) else userManager.keepSession(api, it) }
                .onMainThread()
                .doFinally { view.hideProgress() }
                .subscribe({
                    when {
                        it.userPhoneNumber == null -> {
                            view.onUserBasicDataLoaded(basicData(it, account))
                            // The form is filled first, and the missing-email dialog then shows
                            // over it.
                            if (it.email.isNullOrEmpty()) view.showSocialNoEmailDialog()
                        }
                        isPhoneCheckPending(it) -> view.onRegisterSuccess(it)
                        else -> view.onRegisterComplete(it)
                    }
                }, onError))
    }

    /**
     * clear, unlike dispose, leaves the container usable, so this instance can start another
     * sign-in after release.
     */
    open fun release() = disposables.clear()

    private fun basicData(userData: UserData, account: SocialMediaAccountData) = UserBasicData().apply {
        email = userData.email
        firstName = userData.firstName
        lastName = userData.lastName
        userImage = userData.pictureUrl
        socialMediaAccountData = account
        // The status given to the form follows the branding: PHONE_NUMBER_VERIFIED when phone
        // verification is enabled, otherwise PHONE_NUMBER.
        condition = if (BrandingConfig.getInstance().brandingData.isPhoneVerificationEnabled) UserStatus.PHONE_NUMBER_VERIFIED
        else UserStatus.PHONE_NUMBER
    }
}
