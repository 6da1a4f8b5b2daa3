package eu.syrelio.data.payment

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.status.OnlineStatusSource
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/**
 * The user's payment methods after a biometric confirmation: authorizing reloads them from the
 * backend, which answers only for a valid session.
 */
class PaymentMethodsLoader(private val api: TaxiBackendApi, private val onlineStatusSource: OnlineStatusSource) {

    fun authorize(paymentData: Any?): Completable =
            api.getPaymentMethods().subscribeOn(Schedulers.io()).ignoreElement()
}
