/*
 * The checkout screen's side of the checkout presenter. Most of its methods show prices, tips,
 * round-up, payment methods and errors. Two of them are questions the presenter asks back: the
 * Braintree pair for a payment, and the form models holding the values typed into the payment
 * fields.
 */
package eu.syrelio.customviews.payment.checkout;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.github.dkharrat.nexusdialog.FormModel;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.order.PaymentMethod;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import kotlin.Pair;

public interface CheckoutContract {

    void showBackendError(BackendError e);

    void showError();

    /**
     * The presenter puts the pair's string and the nonce's value into the method's request part. A
     * failure here ends the payment through showError or showBackendError.
     */
    Single<Pair<String, PaymentMethodNonce>> loadBraintree(MarkerProvider markerProvider);

    void setTitle(String title);

    void updatePayButton(double total, boolean showAmount, String currencyTo);

    void showPaymentMethod(PaymentMethod paymentMethod);

    void setRoundUpVisible(boolean visible);

    /**
     * Keyed by payment method id; the presenter reads each model by field title.
     */
    Map<String, FormModel> getPaymentFieldModel();

    void showTips(List<Integer> tipData, int defaultTipProcent);

    void handlePaymentSuccess();

    void hideTips();

    void showPaymentFields(PaymentMethod paymentMethod);

    void hideCostCenterButton();

    void disablePayButton();

    void enablePayButton();

    void setPriceText(String currencyTo, double total, double subtotal, double tip);

    void showCostCenterButton(double total, String currencyTo);

    void setRoundUp(boolean roundUp);
}
