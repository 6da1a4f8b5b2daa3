/*
 * Lets the user pick payment methods from a list. In single mode a tap picks one method and closes
 * at once; in coupon mode taps build up a multi-selection that is reported to the presenter.
 * onCreate turns on the options menu and opens the payment methods cache. onCreateView builds the
 * binding and then calls setUpList, which reads the arguments, wires the presenter and adapter,
 * and starts the presenter. The add menu item goes through the presenter to one of two add
 * screens. Both use request code 1001. A successful add refreshes the presenter and clears the
 * cache.
 */
package eu.syrelio.features.payment.methodselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.PaymentMethodsResult;
import eu.syrelio.common.ListUtils;
import eu.syrelio.common.cache.CachedStore;
import eu.syrelio.common.settings.AppSettings;
import eu.syrelio.features.payment.addpaymentmethod.coupon.input.NewCouponActivity;
import eu.syrelio.features.payment.addpaymentmethod.list.NewPaymentMethodListActivity;
import eu.syrelio.features.payment.methodselection.binding.PaymentMethodSelectionBinding;
import eu.syrelio.features.payment.overview.PaymentMethodAdapter;
import eu.syrelio.forms.Dimension;
import eu.syrelio.forms.SpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodSelectionFragment extends Fragment implements PaymentMethodSelectionView {

	private PaymentMethodSelectionBinding binding;

	private PaymentMethodSelectionPresenter presenter;

	private PaymentMethodAdapter adapter;

	private CachedStore<PaymentMethodsResult> paymentMethodsCache;

	/**
	 * Returns the selection under "result". "id" is added only when something is selected and
	 * holds the first entry: for [A, B] it carries A's id.
	 */
	private void finishWithSelection() {
		List<PaymentMethod> selected = presenter.getSelectedMethods();

		Intent result = new Intent();
		result.putExtra("result", ListUtils.toArrayList(selected));

		if (selected.size() > 0)
			result.putExtra("id", selected.get(0).getId());

		Activity activity = requireActivity();
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
	}

	public static PaymentMethodSelectionFragment newInstance(List<PaymentMethod> list, List<PaymentMethod> selectedList, boolean isCouponMode) {
		Bundle args = new Bundle();
		args.putSerializable("list", ListUtils.toArrayList(list));
		args.putSerializable("selectedList", ListUtils.toArrayList(selectedList));
		args.putBoolean("isCouponMode", isCouponMode);

		PaymentMethodSelectionFragment fragment = new PaymentMethodSelectionFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Throws if the arguments are missing. Must run after the binding is set, because it uses
	 * binding.recyclerView.
	 */
	private void setUpList() {
        Bundle args = getArguments();

        if (args == null)
            throw new IllegalStateException("args null");

        List<PaymentMethod> list = (ArrayList<PaymentMethod>) args.getSerializable("list");
        List<PaymentMethod> selectedList = (ArrayList<PaymentMethod>) args.getSerializable("selectedList");
        boolean isCouponMode = args.getBoolean("isCouponMode");

		App app = (App) requireActivity().getApplication();
		AppSettings appSettings = app.getAppSettings();
		TaxiBackendApi taxiBackendApi = app.injector.getComponent().getTaxiBackendApi();

		presenter = new DefaultPaymentMethodSelectionPresenter(this, appSettings, taxiBackendApi, isCouponMode);

		adapter = new PaymentMethodAdapter();
		adapter.setSelectedMethods(selectedList);
		adapter.setOnItemClickListener((item, view) -> {

			// Outside coupon mode only one method can be picked
			if (isCouponMode == false)
				adapter.setSelectedMethods(null);

			adapter.selectMethod(item);

			// The presenter has to be updated before finishWithSelection, which reads the
			// selection back from the presenter rather than from the adapter.
			presenter.onSelectionChanged(adapter.getSelectedMethods());

			if (isCouponMode == false)
				finishWithSelection();

		});

		adapter.setSelectionMode(true);

		binding.recyclerView.setAdapter(adapter);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		binding.recyclerView.setLayoutManager(layoutManager);

		final Dimension dimension = Dimension
                .create()
                .with(new Dimension.DpValue(40));

		binding.recyclerView.addItemDecoration(new SpacingDecoration(requireContext(), dimension));

		// Runs last so the adapter is already attached when the presenter pushes methods through
		// showPaymentMethods.
		presenter.start(list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_payment_method_selection, container, false);

		binding = new PaymentMethodSelectionBinding(view);

		setUpList();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Uses the same cache name that PaymentFragment opens, so the clear in onActivityResult
		// drops the stored method list after an add.
		paymentMethodsCache = ((App) requireActivity().getApplication()).getCacheProvider()
				.getCache("payment_methods.cache", PaymentMethodsResult.class);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_payment_method_selection, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.menuAdd) {

			presenter.onAddClicked();

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void openNewCouponInput() {
		// Both add screens share code 1001, so onActivityResult handles them with a single branch.
		startActivityForResult(NewCouponActivity.createIntent(requireContext(), null), 1001);
	}

	@Override
	public void openNewPaymentMethodList() {
		startActivityForResult(NewPaymentMethodListActivity.createIntent(requireContext(), (String) null), 1001);
	}

	@Override
	public void showLoading() {
		binding.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void showPaymentMethods(List<PaymentMethod> paymentMethodList) {
		adapter.setMethods(paymentMethodList);
		binding.progressBar.setVisibility(View.GONE);
	}

	/**
	 * Only RESULT_OK acts; a cancelled add changes nothing. Code 5 stays as the host activity's
	 * result unless a later setResult replaces it, such as RESULT_OK from finishWithSelection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {

			if (resultCode == Activity.RESULT_OK) {
				requireActivity().setResult(5);
				presenter.refresh(0.0);
                paymentMethodsCache.clear();
			}

		} else {
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
}
