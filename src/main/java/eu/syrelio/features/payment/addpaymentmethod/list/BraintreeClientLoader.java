/*
 * Wraps Braintree's callback-based setup in an RxJava Single that emits the collected device data
 * paired with the first stored payment method nonce.
 */
package eu.syrelio.features.payment.addpaymentmethod.list;

import androidx.appcompat.app.AppCompatActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.PaymentMethod;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNoncesUpdatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import eu.syrelio.customviews.payment.checkout.MarkerProvider;
import io.reactivex.Single;
import kotlin.Pair;

/**
 * Sets up the Braintree client of a payment method and hands out the device data with the
 * customer's stored Braintree payment method (its nonce).
 */
public class BraintreeClientLoader {

    public static Single<Pair<String, PaymentMethodNonce>> load(AppCompatActivity activity, MarkerProvider markerProvider) {
        // Nothing runs until subscription, and each subscriber creates its own BraintreeFragment.
        return Single.create(emitter -> {
            BraintreeFragment fragment = BraintreeFragment.newInstance(activity, markerProvider.getClientId());
            // tryOnError drops an error that arrives after the Single has ended, rather than
            // passing it to RxJava's global error handler.
            fragment.addListener((BraintreeErrorListener) emitter::tryOnError);
            DataCollector.collectDeviceData(fragment, deviceData -> {
                // The listener is added only after device data arrives, so a success always
                // carries that data.
                fragment.addListener((PaymentMethodNoncesUpdatedListener) nonces -> {
                    // An empty list ends in an error; otherwise only the first nonce is used and
                    // any others are ignored.
                    if (nonces.isEmpty())
                        emitter.tryOnError(new IllegalStateException("No Braintree payment method stored"));
                    else
                        emitter.onSuccess(new Pair<>(deviceData, nonces.get(0)));
                });
                // Starts the fetch whose answer reaches the listener registered just above.
                PaymentMethod.getPaymentMethodNonces(fragment);
            });
        });
    }
}
