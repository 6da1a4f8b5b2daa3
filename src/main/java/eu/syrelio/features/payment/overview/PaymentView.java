/*
 * Callbacks of the payment overview screen: methods, other methods and settlement types, tip
 * choices with the preset value, round-up state, a message, errors (which may be null), and the
 * results of a default change or a deletion.
 */
package eu.syrelio.features.payment.overview;

import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.SettlementType;

import java.util.List;

public interface PaymentView {

	void showPaymentMethods(List<PaymentMethod> paymentMethodList);

	void showTipsData(List<Integer> values, int defaultValue);

	void showError(BackendError error);

	void showOtherPaymentMethods(List<PaymentMethod> paymentMethodList);

	void showSettlementTypes(List<SettlementType> types);

	void hideLoading();

	void onDefaultMethodChanged(String methodId);

	void showRoundUp(boolean isRoundUpEnabled);

	void onMethodDeleted(String methodId);

	void showMessage(String message);
}
