/*
 * Manages the user's payment settings: a list of saved methods with a popup per item, a read-only
 * list of other methods, a tip selector, a round-up switch and a message line.
 * PaymentPresenterImpl works over the payment methods and settings caches and the backend API, and
 * reports back through the PaymentView methods. A settlement presenter handles settlement types.
 * Additions go through NewPaymentMethodListActivity with code 1230. When opened with "is_first",
 * the fragment goes straight to that screen and closes if the user backs out. Changes set result
 * code 5 on the host activity.
 */
package eu.syrelio.features.payment.overview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import eu.syrelio.App;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.PaymentMethodsResult;
import eu.syrelio.api.model.payment.PaymentSettings;
import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.api.model.user.User;
import eu.syrelio.common.cache.CachedStore;
import eu.syrelio.customviews.payment.tipsbutton.TipsButtonView;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.login.signin.RegisterSignInActivity;
import eu.syrelio.features.payment.addpaymentmethod.list.NewPaymentMethodListActivity;
import eu.syrelio.features.payment.overview.binding.PaymentBinding;
import eu.syrelio.features.settlement.picker.DefaultSettlementPresenter;
import eu.syrelio.features.settlement.picker.SettlementPresenter;
import eu.syrelio.features.settlement.picker.SettlementView;
import eu.syrelio.forms.Dimension;
import eu.syrelio.forms.SpacingDecoration;

import java.util.Collections;
import java.util.List;

public class PaymentFragment extends Fragment implements PaymentView {

	private PaymentPresenter presenter;
	private SettlementPresenter settlementPresenter;

	private PaymentBinding binding;

	private PaymentMethodAdapter methodsAdapter;
	private PaymentMethodAdapter otherMethodsAdapter;
	/**
	 * Set on each tap before the popup opens. The popup actions read it, so they act on the most
	 * recently tapped method.
	 */
	private PaymentMethod selectedMethod;

	/**
	 * A retry from the settlement view reloads payment methods rather than calling the settlement
	 * presenter.
	 */
	private SettlementView.Listener settlementListener = new SettlementView.Listener() {
		@Override
		public void onRetry() {
			presenter.loadPaymentMethods();
		}
	};

	private CompoundButton.OnCheckedChangeListener roundUpListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			presenter.setRoundUp(isChecked);
		}
	};

	private TipsButtonView.TipsSelectedListener tipsListener = new TipsButtonView.TipsSelectedListener() {
		@Override
		public void onTipSelected(int tippAsPercent) {
			Analytics.logEvent("PAYMENT", "PAYMENT_TIP_CHANGED",
					String.valueOf(tippAsPercent));

			presenter.setTip(tippAsPercent);
		}
	};

	/**
	 * Puts the screen back into its loading state with both spinners and then requests methods and
	 * settings. Used both on first display and by the retry button.
	 */
	private void showContent() {
		binding.errorView.setVisibility(View.GONE);
		binding.contentView.setVisibility(View.VISIBLE);
		binding.methodsProgress.setVisibility(View.VISIBLE);
		binding.otherMethodsProgress.setVisibility(View.VISIBLE);

		presenter.loadPaymentMethods();
		presenter.loadPaymentSettings();
	}

	public static PaymentFragment newInstance(boolean isFirstMethod) {
		Bundle args = new Bundle();
		args.putBoolean("is_first", isFirstMethod);

		PaymentFragment fragment = new PaymentFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The presenters and adapters are all created before showContent, so presenter callbacks find
	 * them ready.
	 */
	private void setUpViews() {
		App app = App.getInstance();

		CachedStore<PaymentMethodsResult> paymentMethodsCache = app.getCacheProvider()
				.getCache("payment_methods.cache", PaymentMethodsResult.class);

		CachedStore<PaymentSettings> paymentSettingsCache = app.getCacheProvider()
				.getCache("payment_settings.cache", PaymentSettings.class);

		presenter = new PaymentPresenterImpl(this, paymentMethodsCache, paymentSettingsCache, app.getBackendApi());

		SettlementView settlementView = new SettlementView(getActivity(), getFragmentManager(),
				settlementListener);

		settlementPresenter = new DefaultSettlementPresenter(settlementView, app.getBackendApi());

		setUpRecyclerViews();

		binding.methodsList.setNestedScrollingEnabled(false);
		binding.otherMethodsList.setNestedScrollingEnabled(false);

		binding.retryButton.setOnClickListener((v) -> showContent());

		binding.roundUpSwitch.setOnCheckedChangeListener(roundUpListener);

		binding.tipsButton.setTipsButtonValueChangedListener(tipsListener);

		showContent();
	}

	/**
	 * Only the saved-methods list gets a click listener; the other-methods list has none.
	 */
	private void setUpRecyclerViews() {

		methodsAdapter = new PaymentMethodAdapter();
		otherMethodsAdapter = new PaymentMethodAdapter();

		methodsAdapter.setOnItemClickListener((item, view) -> {
			selectedMethod = item;

			showMethodMenu(view);
		});

		binding.methodsList.setAdapter(methodsAdapter);
		binding.otherMethodsList.setAdapter(otherMethodsAdapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		LinearLayoutManager otherLayoutManager = new LinearLayoutManager(getActivity());

		binding.methodsList.setLayoutManager(layoutManager);
		binding.otherMethodsList.setLayoutManager(otherLayoutManager);

		final Dimension dimension = Dimension
                .create()
                .with(new Dimension.DpValue(40));

		binding.otherMethodsList.addItemDecoration(new SpacingDecoration(requireContext(), dimension));
		binding.methodsList.addItemDecoration(new SpacingDecoration(requireContext(), dimension));
	}

	// Menu item ids: 100 = set as default, 101 = edit settlement type, 102 = delete
	private void showMethodMenu(View view) {
		final PopupMenu popup = new PopupMenu(requireContext(), view);

		// Only item 100 returns true; items 101 and 102 fall through to false.
		popup.setOnMenuItemClickListener((menuItem) -> {

			if (menuItem.getItemId() == 100) {

				// The adapter is marked at once, and onDefaultMethodChanged marks it again when
				// the presenter confirms.
				methodsAdapter.setDefaultMethod(selectedMethod.getId());
				presenter.setDefaultMethod(selectedMethod.getId());

				return true;

			} else if (menuItem.getItemId() == 101) {

				// selectedMethod is read when the chosen type comes back, not when the menu item
				// is clicked.
				settlementPresenter.selectSettlementType((type) -> settlementPresenter.updateSettlementType(selectedMethod, type));

			} else if (menuItem.getItemId() == 102) {

				presenter.deleteMethod(selectedMethod.getId());

			}

			return false;
		});

		final Menu menu = popup.getMenu();
		menu.add(1, 100, 1, R.string.menu_action_save_as_standard);
		if (selectedMethod.isShowSettlement()) {
			menu.add(1, 101, 2, R.string.menu_action_edit);
		}

		if (selectedMethod.isPermanent() == false && selectedMethod.isLocked() == false) {
			menu.add(1, 102, 3, R.string.menu_action_delete);
		}

		popup.show();
	}

	/**
	 * A null list shows the empty view and an empty adapter. An empty but non-null list keeps the
	 * empty view hidden.
	 */
	@Override
	public void showPaymentMethods(List<PaymentMethod> paymentMethodList) {
		binding.methodsProgress.setVisibility(View.GONE);
		binding.errorView.setVisibility(View.GONE);
		binding.emptyView.setVisibility(paymentMethodList == null ? View.VISIBLE : View.GONE);
		binding.contentView.setVisibility(View.VISIBLE);
		methodsAdapter.setMethods(paymentMethodList == null ? Collections.emptyList() : paymentMethodList);
	}

	/**
	 * The tips container stays hidden until the presenter delivers data.
	 */
	@Override
	public void showTipsData(List<Integer> values, int defaultValue) {
		binding.tipsButton.setTipsData(values);
		binding.tipsButton.setDefaultValue(defaultValue);
		binding.tipsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * onCreate can call this before onCreateView. At that point settlementPresenter is still null,
	 * so the add screen gets null settlement types.
	 */
	public void openAddPaymentMethod() {
		List settlementTypes = settlementPresenter != null ? settlementPresenter.getSettlementTypes() : null;
		startActivityForResult(NewPaymentMethodListActivity.createIntent(requireContext(), settlementTypes), 1230);
	}

	/**
	 * Hides both spinners first. Error code 14 leaves for sign-in and stops there. Other errors
	 * show a snackbar only while the view exists. The full error screen appears only when both
	 * adapters are empty, so a failed refresh keeps lists already on screen. A null error skips
	 * the message but can still show the error screen.
	 */
	@Override
	public void showError(BackendError error) {
		binding.otherMethodsProgress.setVisibility(View.GONE);
		binding.methodsProgress.setVisibility(View.GONE);

		if (error != null) {
			// Error code 14 sends the user back to sign in
			if (error.getErrorCode() == 14) {

				startActivity(RegisterSignInActivity.createPaymentIntent(requireContext()));
				requireActivity().finish();

				return;
			}

			String message = error.getErrorText();

			if (getView() != null)
				Snackbar.make(getView(), message, BaseTransientBottomBar.LENGTH_SHORT).show();
		}

		if (otherMethodsAdapter.getItemCount() == 0 && methodsAdapter.getItemCount() == 0) {
			binding.errorView.setVisibility(View.VISIBLE);
			binding.contentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showOtherPaymentMethods(List<PaymentMethod> paymentMethodList) {
		binding.otherMethodsPlaceholder.setVisibility(View.GONE);
		binding.otherMethodsContainer.setVisibility(View.VISIBLE);

		otherMethodsAdapter.setMethods(paymentMethodList);

		binding.otherMethodsProgress.setVisibility(View.GONE);
		binding.errorView.setVisibility(View.GONE);
		binding.contentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showSettlementTypes(List<SettlementType> types) {
		settlementPresenter.setSettlementTypes(types);
	}

	/**
	 * Hides the whole other-methods container, not just its spinner.
	 */
	@Override
	public void hideLoading() {
		binding.otherMethodsProgress.setVisibility(View.GONE);
		binding.otherMethodsContainer.setVisibility(View.GONE);
	}

	/**
	 * On success, "is_first" is removed so a later cancel no longer closes the screen, and methods
	 * and settings are reloaded. A cancel while "is_first" is still set closes the activity, which
	 * ends a first-method flow the user backed out of.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1230) {

			if (resultCode == Activity.RESULT_OK) {
				requireActivity().setResult(5);
				getArguments().remove("is_first");

				presenter.loadPaymentMethods();
				presenter.loadPaymentSettings();

			} else if (getArguments().getBoolean("is_first")) {
				getActivity().finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_payment, container, false);

		this.binding = new PaymentBinding(view);

		setUpViews();

		return view;
	}

	/**
	 * The savedInstanceState check stops the add screen from reopening after recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState == null && getArguments().getBoolean("is_first")) {
			openAddPaymentMethod();
		}
	}

	/**
	 * Hides the add item for users that have a business member id.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_payment_methods, menu);

		final MenuItem item = menu.findItem(R.id.menuAdd);

		User user = App.getInstance().injector.getComponent().getUserRepository().getUserState().getValue();

		if (item != null && user.getHasBusinessMemberId())
			item.setVisible(false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menuAdd) {

			openAddPaymentMethod();

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDefaultMethodChanged(String methodId) {
		methodsAdapter.setDefaultMethod(methodId);

		Analytics.logEvent("PAYMENT_SETTINGS", "PAYMENT_SETTINGS_METHOD_AS_DEFAULT", methodId);
	}

	@Override
	public void showRoundUp(boolean isRoundUpEnabled) {
		Analytics.logEvent("PAYMENT", "PAYMENT_ROUND_UP_CHANGED",
				String.valueOf(isRoundUpEnabled));

		binding.roundUpSwitch.setChecked(isRoundUpEnabled);
		binding.roundUpSwitch.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the row locally and reloads only the settings, not the method list.
	 */
	@Override
	public void onMethodDeleted(String methodId) {
		requireActivity().setResult(5);

		Analytics.logEvent("PAYMENT_SETTINGS", "PAYMENT_SETTINGS_METHOD_DELETED", methodId);

		methodsAdapter.removeMethod(methodId);
		presenter.loadPaymentSettings();
	}

	/**
	 * A null or empty message hides the text view.
	 */
	@Override
	public void showMessage(String message) {
		if (!TextUtils.isEmpty(message)) {
			binding.messageText.setVisibility(View.VISIBLE);
			binding.messageText.setText(message);
		} else {
			binding.messageText.setVisibility(View.GONE);
		}
	}
}
