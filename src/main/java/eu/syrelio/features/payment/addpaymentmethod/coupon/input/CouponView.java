/*
 * Callbacks a coupon input screen receives: a backend error, the end of loading, and an added
 * method.
 */
package eu.syrelio.features.payment.addpaymentmethod.coupon.input;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.PaymentMethodPostResult;

public interface CouponView {

    void onCouponError(BackendError error);

    void onCouponLoaded();

    void onPaymentMethodAdded(PaymentMethodPostResult result);
}
