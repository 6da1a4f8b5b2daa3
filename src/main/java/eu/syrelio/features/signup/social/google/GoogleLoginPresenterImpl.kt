/*
 * Runs Google sign-in, then the backend sign-in. init builds a client asking for an ID token for
 * the app's web client id and the email. startSignIn launches Google's screen from the fragment,
 * and handleActivityResult turns the returned account into the backend request for SocialSignIn.
 * init must come first, since startSignIn returns without a client; release clears both
 * references.
 */
package eu.syrelio.features.signup.social.google

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import eu.syrelio.R
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.signup.DeviceInfo
import eu.syrelio.api.model.signup.GoogleLoginRequest
import eu.syrelio.api.model.signup.SocialMediaAccountData
import eu.syrelio.features.login.signin.backendError
import eu.syrelio.features.signup.social.SocialSignIn
import eu.syrelio.user.UserManager

/**
 * Google sign-in, then the sign-in at the backend with the account's id token.
 */
class GoogleLoginPresenterImpl(
        private val view: GoogleLoginView,
        api: TaxiBackendApi,
        userManager: UserManager
) : SocialSignIn(view, api, userManager), GoogleLoginPresenter {

    private var client: GoogleSignInClient? = null
    private var fragment: Fragment? = null

    override fun init(activity: Activity, fragment: Fragment) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        client = GoogleSignIn.getClient(activity, options)
        this.fragment = fragment
    }

    override fun startSignIn() {
        val client = client ?: return
        // A former account would be taken without asking.
        client.signOut()
        // The fragment, not the activity, receives the result, so its onActivityResult has to pass
        // it to handleActivityResult.
        fragment?.startActivityForResult(client.signInIntent, REQUEST_SIGN_IN)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Results with other request codes are left for the caller.
        if (requestCode != REQUEST_SIGN_IN) {
            return false
        }
        val account = try {
            // getResult rethrows a failed or cancelled sign-in as ApiException. The !! assumes a
            // successful task always carries an account.
            GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)!!
        } catch (e: ApiException) {
            // The result still counts as handled. Without a message, the numeric status code is
            // shown instead.
            view.onGoogleError(e.message ?: e.statusCode.toString())
            return true
        }
        val request = GoogleLoginRequest().apply {
            setGoogleID(account.id)
            setEmail(account.email)
            setToken(account.idToken)
            setDeviceInfo(DeviceInfo.DEFAULT)
        }
        val accountData = SocialMediaAccountData().apply {
            id = account.id
            type = SocialMediaAccountData.TYPE_GOOGLE
            socialMediaToken = account.idToken
        }
        // Unlike the Facebook flow, a failure without a backend error shows the throwable's text,
        // so onGoogleError never gets null.
        signIn(api.signInWithGoogle(request), accountData) { view.onGoogleError(it.backendError?.errorText ?: it.toString()) }
        return true
    }

    override fun release() {
        super.release()
        client = null
        fragment = null
    }

    private companion object {
        const val REQUEST_SIGN_IN = 9001
    }
}
