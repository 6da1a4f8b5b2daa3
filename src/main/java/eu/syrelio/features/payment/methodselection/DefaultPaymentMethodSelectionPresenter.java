package eu.syrelio.features.payment.methodselection;

import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.common.settings.AppSettings;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * The methods to pick from: the ones handed in, else the user's methods (the vouchers in coupon
 * mode) from the backend. The picks are kept in the AppSettings for the checkout.
 */
public class DefaultPaymentMethodSelectionPresenter implements PaymentMethodSelectionPresenter {

	private final PaymentMethodSelectionView view;
	private final AppSettings appSettings;
	private final TaxiBackendApi api;
	private final boolean couponMode;
	private List<PaymentMethod> selected = new ArrayList<>();

	public DefaultPaymentMethodSelectionPresenter(PaymentMethodSelectionView view, AppSettings appSettings,
			TaxiBackendApi api, boolean couponMode) {
		this.view = view;
		this.appSettings = appSettings;
		this.api = api;
		this.couponMode = couponMode;
	}

	@Override
	public void start(List<PaymentMethod> list) {
		if (list != null && !list.isEmpty())
			view.showPaymentMethods(list);
		else
			refresh(0.0);
	}

	@Override
	public void onSelectionChanged(List<PaymentMethod> selected) {
		this.selected = new ArrayList<>(selected);
		// The checkout reads the picks from the settings when it is shown again.
		if (couponMode) {
			Set<String> ids = new HashSet<>();
			for (PaymentMethod method : selected)
				ids.add(method.getId());
			appSettings.setSelectedCouponIds(ids);
		} else if (!selected.isEmpty()) {
			appSettings.setSelectedPaymentMethodId(selected.get(0).getId());
		}
	}

	@Override
	public List<PaymentMethod> getSelectedMethods() {
		return selected;
	}

	@Override
	public void onAddClicked() {
		if (couponMode)
			view.openNewCouponInput();
		else
			view.openNewPaymentMethodList();
	}

	/** Reloads the active methods from the backend; the list does not depend on the amount. */
	@Override
	public void refresh(double amount) {
		view.showLoading();
		api.getPaymentMethods()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					List<PaymentMethod> methods = new ArrayList<>();
					List<PaymentMethod> offered = couponMode ? result.getVouchers() : result.getPaymentMethods();
					if (offered != null) {
						for (PaymentMethod method : offered) {
							if (method.isActive())
								methods.add(method);
						}
					}
					view.showPaymentMethods(methods);
				}, error -> view.showPaymentMethods(new ArrayList<>()));
	}
}
