package eu.syrelio.features.login.smscode

import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.signup.RequestVerificationData
import eu.syrelio.api.model.signup.SubmitVerificationData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Asks the backend for the SMS code and checks the code typed in. While the screen is resumed, a
 * code that arrives by SMS is filled in for the user.
 */
class SmsCodePresenterImpl(
    private val view: SmsCodeView,
    private val component: SmsCodeComponent,
    private val api: TaxiBackendApi
) : SmsCodePresenter {

    private var smsSubscription: Disposable = Disposables.disposed()

    override fun requestCode() {
        // Listens before the SMS is sent, so that it cannot arrive unseen.
        component.smsRetriever.startSmsRetriever()
        val data = RequestVerificationData().apply { setVerificationType(TYPE_SMS) }
        api.requestVerification(data)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, ::onError)
    }

    override fun verifyCode(code: String) {
        val data = SubmitVerificationData().apply {
            setVerificationType(TYPE_SMS)
            setVerificationCode(code)
        }
        api.submitVerification(data)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::onLoginSuccess, ::onError)
    }

    override fun resume() {
        smsSubscription = component.smsDispatcher.messages()
            .map { CODE.find(it)?.value.orEmpty() }
            .filter { it.isNotEmpty() }
            .subscribe(view::fillPin)
    }

    override fun pause() = smsSubscription.dispose()

    private fun onError(error: Throwable) {
        if (error is RetrofitException && error.kind == RetrofitException.ErrorKind.NETWORK) {
            view.showNoConnection()
        } else {
            view.showError((error as? RetrofitException)?.backendError)
        }
    }

    private companion object {
        const val TYPE_SMS = "SMS"

        /** The code in the SMS text: the first group of four digits. */
        val CODE = Regex("\\b\\d{4}\\b")
    }
}
