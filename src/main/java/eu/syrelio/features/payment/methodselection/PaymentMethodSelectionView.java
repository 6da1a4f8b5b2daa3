/*
 * Actions the selection presenter asks of its screen: open coupon or method adding, show loading
 * or methods.
 */
package eu.syrelio.features.payment.methodselection;

import eu.syrelio.api.model.order.PaymentMethod;

import java.util.List;

public interface PaymentMethodSelectionView {

	void openNewCouponInput();

	void openNewPaymentMethodList();

	void showLoading();

	void showPaymentMethods(List<PaymentMethod> paymentMethodList);
}
