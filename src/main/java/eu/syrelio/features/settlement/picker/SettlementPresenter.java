/*
 * Links the settlement picker screen to its presenter: holding the settlement types, opening the
 * picker with them, and sending the type picked for a payment method.
 */
package eu.syrelio.features.settlement.picker;

import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.features.payment.overview.dialogs.PaymentMethodSettlementDialog;

import java.util.List;

public interface SettlementPresenter {

	void selectSettlementType(PaymentMethodSettlementDialog.OnSettlementSelectedListener listener);

	void updateSettlementType(PaymentMethod method, SettlementType type);

	List<SettlementType> getSettlementTypes();

	void setSettlementTypes(List<SettlementType> types);
}
