/*
 * Turns the Amazon sign-in page's callback into a backend sign-in. The customer id, token and
 * callback URL go into a social account record. The customer id, token and e-mail go into the
 * sign-in request. Both are handed to the inherited signIn together with a block that reports a
 * failure.
 */
package eu.syrelio.features.login.signin

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.signup.AmazonCallback
import eu.syrelio.api.model.signup.AmazonLoginRequest
import eu.syrelio.api.model.signup.SocialMediaAccountData
import eu.syrelio.features.signup.social.SocialSignIn
import eu.syrelio.user.UserManager

/**
 * Signs in at the backend with the Amazon account that the Amazon sign-in page called back with.
 */
class AmazonLoginPresenter(
        private val view: AmazonLoginView,
        api: TaxiBackendApi,
        userManager: UserManager
) : SocialSignIn(view, api, userManager) {

    fun handleCallback(callback: AmazonCallback) {
        val account = SocialMediaAccountData().apply {
            id = callback.customerId
            type = SocialMediaAccountData.TYPE_AMAZON
            socialMediaToken = callback.token
            callbackUrl = callback.callbackUrl
        }
        signIn(api.signInWithAmazon(AmazonLoginRequest(callback.customerId, callback.token, callback.email)), account) {
            // This is null for any failure that is not a RetrofitException carrying a backend
            // error, such as an unreachable backend; only then is the Amazon-specific failure
            // shown.
            val error = it.backendError
            if (error != null) view.onBackendError(error) else view.onAmazonFailed()
        }
    }
}
