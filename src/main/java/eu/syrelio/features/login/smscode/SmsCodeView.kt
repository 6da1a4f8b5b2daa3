package eu.syrelio.features.login.smscode

import eu.syrelio.api.model.BackendError

interface SmsCodeView {

    /** A null error stands for an unexpected failure. */
    fun showError(error: BackendError?)

    fun fillPin(pin: String)

    fun showNoConnection()

    /** The code was accepted: the phone number is verified. */
    fun onLoginSuccess()
}
