/*
 * Callbacks a payment-method type list receives from its presenter: loading start and end, the
 * types or an empty result, settlement types, a demand to sign in, and the result or error of
 * posting a method.
 */
package eu.syrelio.features.payment.addpaymentmethod.list;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.PaymentMethodPostResult;
import eu.syrelio.api.model.payment.PaymentMethodType;
import eu.syrelio.api.model.payment.PaymentMethodTypesResult;
import eu.syrelio.api.model.payment.SettlementType;

import java.util.List;

public interface PaymentMethodListView {

    void onPaymentMethodsLoading();

    void onPaymentMethodsEmpty();

    void onPaymentMethodTypes(PaymentMethodTypesResult result);

    void onPaymentMethodSelected(PaymentMethodType type);

    void onSettlementTypes(List<SettlementType> list);

    void onSignInRequired();

    void onLoadingStarted();

    void onLoadingFinished();

    void onPaymentMethodPosted(PaymentMethodPostResult result);

    void onPostError(BackendError error);
}
