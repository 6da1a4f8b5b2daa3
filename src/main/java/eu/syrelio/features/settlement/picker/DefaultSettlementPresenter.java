/*
 * Keeps the settlement types for one screen and drives SettlementView. setSettlementTypes stores a
 * copy, selectSettlementType opens the picker with that copy, and updateSettlementType sends the
 * type picked for a payment method to the backend, reporting success or the error back to the
 * view.
 */
package eu.syrelio.features.settlement.picker;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.features.payment.overview.dialogs.PaymentMethodSettlementDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the settlement types the backend lists and sends the one picked for a payment method.
 */
public class DefaultSettlementPresenter implements SettlementPresenter {

	private final SettlementView view;
	private final TaxiBackendApi api;
	private List<SettlementType> settlementTypes;

	public DefaultSettlementPresenter(SettlementView view, TaxiBackendApi api) {
		this.view = view;
		this.api = api;
	}

	@Override
	public void selectSettlementType(PaymentMethodSettlementDialog.OnSettlementSelectedListener listener) {
		// Null or empty types open nothing, so setSettlementTypes must run first or the request to
		// pick is silently dropped.
		if (settlementTypes != null && !settlementTypes.isEmpty())
			view.showSettlementTypes(settlementTypes, listener);
	}

	@Override
	public void updateSettlementType(PaymentMethod method, SettlementType type) {
		// The request runs on the io scheduler and is observed on the main thread. A failure that
		// is not a RetrofitException passes null to showError.
		api.updateSettlementType(method.getId(), type)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(view::onSettlementTypeUpdated, error -> view.showError(
						error instanceof RetrofitException ? ((RetrofitException) error).getBackendError() : null));
	}

	@Override
	public List<SettlementType> getSettlementTypes() {
		return settlementTypes;
	}

	@Override
	public void setSettlementTypes(List<SettlementType> types) {
		// Copying means later changes to the caller's list do not reach the picker.
		settlementTypes = types == null ? null : new ArrayList<>(types);
	}
}
