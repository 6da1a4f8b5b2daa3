package eu.syrelio.features.login.signin

import eu.syrelio.App
import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserResult
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.user.UserManager
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Keeps the account that a sign-in or registration [result] opened a session for: the
 * AuthInterceptor has kept the answer's session token, the account's user is read with it and the
 * user manager keeps both. The sign-in is completed unless the branding asks for a phone check
 * that the user has not passed (the SMS code screen completes it then).
 */
internal fun UserManager.keepSession(api: TaxiBackendApi, result: UserResult): Single<UserData> =
        api.getUser().map { user ->
            val repository = signIn(checkNotNull(App.getInstance().component!!.sessionStore.getToken()), user)
            if (!isPhoneCheckPending(result.userData)) {
                repository.completeLogin()
            }
            result.userData
        }

/** The branding asks for a verified phone number and [userData]'s is not verified yet. */
internal fun isPhoneCheckPending(userData: UserData): Boolean =
        BrandingConfig.getInstance().brandingData.isPhoneVerificationEnabled && !userData.isPhoneNumberVerified

/** The backend's error of a failed call; null when the backend could not be reached. */
internal val Throwable.backendError: BackendError?
    get() = (this as? RetrofitException)?.backendError

internal fun <T> Single<T>.onMainThread(): Single<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
