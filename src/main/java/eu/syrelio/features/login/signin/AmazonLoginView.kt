/*
 * The Amazon sign-in screen: the sign-in form's callbacks plus Amazon's own failures.
 */
package eu.syrelio.features.login.signin

import io.reactivex.functions.Action

interface AmazonLoginView : SignInRegisterView {

    fun onAmazonFailed()

    fun onAmazonPaymentMissing(action: Action)
}
