/*
 * Turns a Facebook LoginResult into the backend's Facebook sign-in request plus matching social
 * account data, then lets SocialSignIn run the call. The same user id and access token go into
 * both.
 */
package eu.syrelio.features.signup.social.facebook

import android.content.Context
import com.facebook.login.LoginResult
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.signup.DeviceInfo
import eu.syrelio.api.model.signup.FacebookLoginRequest
import eu.syrelio.api.model.signup.SocialMediaAccountData
import eu.syrelio.features.login.signin.backendError
import eu.syrelio.features.signup.social.SocialSignIn
import eu.syrelio.user.UserManager

/**
 * Signs in at the backend with the Facebook account of a Facebook login; the backend reads the
 * profile with the access token.
 */
class FacebookLoginPresenterImpl(
        private val view: FacebookLoginView,
        api: TaxiBackendApi,
        userManager: UserManager
) : SocialSignIn(view, api, userManager), FacebookLoginPresenter {

    override fun handleLoginResult(context: Context, loginResult: LoginResult) {
        val token = loginResult.accessToken
        val request = FacebookLoginRequest().apply {
            setFacebookID(token.userId)
            setToken(token.token)
            setDeviceInfo(DeviceInfo.DEFAULT)
        }
        val account = SocialMediaAccountData().apply {
            id = token.userId
            type = SocialMediaAccountData.TYPE_FACEBOOK
            socialMediaToken = token.token
        }
        // Only the backend's error text reaches the view; any other failure passes null, and its
        // details are dropped.
        signIn(api.signInWithFacebook(request), account) { view.onFacebookError(it.backendError?.errorText) }
    }
}
