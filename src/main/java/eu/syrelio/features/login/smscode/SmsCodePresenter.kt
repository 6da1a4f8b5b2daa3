package eu.syrelio.features.login.smscode

interface SmsCodePresenter {

    /** Has the backend send a new code by SMS. */
    fun requestCode()

    fun verifyCode(code: String)

    fun pause()

    fun resume()
}
