/*
 * Sends a voucher code so that it is added as a payment method of the given type.
 */
package eu.syrelio.features.payment.addpaymentmethod.coupon.input;

import eu.syrelio.api.model.order.InputField;

public interface CouponPresenter {

    void postCoupon(String paymentMethodTypeId, InputField inputField, String code);
}
