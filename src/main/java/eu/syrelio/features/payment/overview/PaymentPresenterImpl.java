package eu.syrelio.features.payment.overview;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.PaymentMethodsResult;
import eu.syrelio.api.model.payment.PaymentSettings;
import eu.syrelio.common.cache.CachedStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the user's payment methods and settings (the cached ones first) and sends each change of
 * the settings to the backend. The caches hold the last answers; the settings' one also each
 * change as it is sent.
 */
public class PaymentPresenterImpl implements PaymentPresenter {

	private final PaymentView view;
	private final CachedStore<PaymentMethodsResult> methodsCache;
	private final CachedStore<PaymentSettings> settingsCache;
	private final TaxiBackendApi api;

	public PaymentPresenterImpl(PaymentView view, CachedStore<PaymentMethodsResult> methodsCache,
			CachedStore<PaymentSettings> settingsCache, TaxiBackendApi api) {
		this.view = view;
		this.methodsCache = methodsCache;
		this.settingsCache = settingsCache;
		this.api = api;
	}

	static BackendError backendError(Throwable error) {
		return error instanceof RetrofitException ? ((RetrofitException) error).getBackendError() : null;
	}

	@Override
	public void loadPaymentMethods() {
		PaymentMethodsResult cached = methodsCache.get();
		if (cached != null)
			showMethods(cached);

		api.getPaymentMethods()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(result -> {
					methodsCache.put(result);
					showMethods(result);
				}, error -> view.showError(backendError(error)));
	}

	private void showMethods(PaymentMethodsResult result) {
		view.showPaymentMethods(result.getPaymentMethods());
		view.showSettlementTypes(result.getSettlementTypes());
		view.showMessage(result.getTitleText());
		// The vouchers are the other methods; without any the section is hidden.
		if (result.getVouchers() != null && !result.getVouchers().isEmpty())
			view.showOtherPaymentMethods(result.getVouchers());
		else
			view.hideLoading();
	}

	@Override
	public void loadPaymentSettings() {
		PaymentSettings cached = settingsCache.get();
		if (cached != null)
			showSettings(cached);

		api.getPaymentSettings()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(settings -> {
					settingsCache.put(settings);
					showSettings(settings);
				}, error -> view.showError(backendError(error)));
	}

	private void showSettings(PaymentSettings settings) {
		view.showTipsData(settings.getTipChoices(), settings.getSelectedTipValue());
		view.showRoundUp(settings.isRoundUp());
	}

	@Override
	public void setRoundUp(boolean roundUp) {
		PaymentSettings settings = settingsCache.get();
		// The switch reports the value it was set to from the settings; that is no change.
		if (settings == null || settings.isRoundUp() == roundUp)
			return;
		settings.setRoundUp(roundUp);
		updateSettings(settings, null);
	}

	@Override
	public void setTip(int tipAsPercent) {
		PaymentSettings settings = settingsCache.get();
		if (settings == null || settings.getSelectedTipValue() == tipAsPercent)
			return;
		settings.setSelectedTipValue(tipAsPercent);
		updateSettings(settings, null);
	}

	@Override
	public void setDefaultMethod(String methodId) {
		PaymentSettings settings = settingsCache.get();
		if (settings == null)
			return;
		settings.setFavoritePaymentMethodID(methodId);
		updateSettings(settings, methodId);
	}

	private void updateSettings(PaymentSettings settings, String defaultMethodId) {
		// The next change starts from this one, not from the last answer.
		settingsCache.put(settings);
		api.updatePaymentSettings(settings)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(saved -> {
					settingsCache.put(saved);
					methodsCache.clear();
					if (defaultMethodId != null)
						view.onDefaultMethodChanged(saved.getFavoritePaymentMethodID());
				}, error -> {
					// The backend keeps the old settings; so does the screen.
					settingsCache.clear();
					view.showError(backendError(error));
					loadPaymentSettings();
					loadPaymentMethods();
				});
	}

	@Override
	public void deleteMethod(String methodId) {
		api.deletePaymentMethod(methodId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> {
					methodsCache.clear();
					view.onMethodDeleted(methodId);
				}, error -> view.showError(backendError(error)));
	}
}
