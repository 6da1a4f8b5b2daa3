/*
 * Drives a payment-method selection screen: initial list, selection changes, the add action and
 * reloading from the backend.
 */
package eu.syrelio.features.payment.methodselection;

import eu.syrelio.api.model.order.PaymentMethod;

import java.util.List;

public interface PaymentMethodSelectionPresenter {

	void start(List<PaymentMethod> list);

	void onSelectionChanged(List<PaymentMethod> selected);

	List<PaymentMethod> getSelectedMethods();

	void onAddClicked();

	void refresh(double amount);
}
