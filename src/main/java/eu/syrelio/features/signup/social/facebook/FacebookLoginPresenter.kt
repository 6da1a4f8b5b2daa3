/*
 * The single entry point: it receives the result of a successful Facebook login.
 */
package eu.syrelio.features.signup.social.facebook

import android.content.Context
import com.facebook.login.LoginResult

interface FacebookLoginPresenter {

    fun handleLoginResult(context: Context, loginResult: LoginResult)
}
