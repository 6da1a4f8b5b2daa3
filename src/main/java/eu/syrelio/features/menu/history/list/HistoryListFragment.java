/*
 * Shows one tab of the order history as a list with pull-to-refresh. The tab is pre-order or
 * regular, chosen by the OrderState ordinal in the fragment arguments. onCreateView builds the
 * views, then the list presenter and the cancel presenter. The list presenter drives the view
 * methods below: showOrders appends rows, and replaceOrders clears the list and restores a
 * remembered scroll position. Adapter clicks either go to the presenter, open the pre-order screen
 * directly, or start a cancel flow through the cancel presenter and a storno dialog. The public
 * static refreshPending flag makes the next onResume reload while keeping the first visible row.
 */
package eu.syrelio.features.menu.history.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.snackbar.Snackbar;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.Order;
import eu.syrelio.api.model.OrderGroup;
import eu.syrelio.api.model.order.CriteriaReason;
import eu.syrelio.api.model.order.SelectedStornoReason;
import eu.syrelio.common.recycler.BaseViewHolder;
import eu.syrelio.common.recycler.HeaderAdapter;
import eu.syrelio.common.recycler.ListPagingScrollListener;
import eu.syrelio.data.local.OrderRepository;
import eu.syrelio.features.main.map.OrderState;
import eu.syrelio.features.main.order.CancelOrderDialog;
import eu.syrelio.features.main.order.OrderCancelPresenter;
import eu.syrelio.features.main.order.OrderCancelPresenterImpl;
import eu.syrelio.features.main.order.StornoReasonListener;
import eu.syrelio.features.menu.history.detail.HistoryDetailActivity;
import eu.syrelio.features.menu.history.list.views.HistoryListViews;
import eu.syrelio.features.menu.history.preorder.PreOrderDetailActivity;

import java.util.List;

public class HistoryListFragment extends Fragment implements HistoryListView, StornoReasonListener, CancelOrderDialog.CancelOrderCallback {

	/**
	 * Argument key for the OrderState ordinal. newInstance writes it and setupPresenters maps it
	 * back through OrderState.values(), so both depend on the enum keeping its constant order.
	 */
	private static final String ARG_DATA = "state";

	/**
	 * Static, so it is shared by every instance: the first instance to resume while it is true
	 * clears it and reloads, and tabs resumed after that do not reload.
	 */
	public static boolean refreshPending;

	/**
	 * First visible adapter position recorded in onResume before a reload. replaceOrders scrolls
	 * back to it and then resets it to 0, so later replacements start at the top.
	 */
	private int scrollPosition;
	private HistoryListViews views;
	private HistoryListAdapter adapter;
	private LinearLayoutManager layoutManager;

	private HistoryListPresenter presenter;
	private OrderCancelPresenter cancelPresenter;

	/**
	 * The state travels as an int ordinal so it fits in the Bundle; setupPresenters turns it back
	 * into the enum.
	 */
	public static HistoryListFragment newInstance(final OrderState state) {
		final HistoryListFragment instance = new HistoryListFragment();
		final Bundle arguments = new Bundle();
		arguments.putInt(ARG_DATA, state.ordinal());
		instance.setArguments(arguments);
		return instance;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_history_list, container, false);
		this.views = new HistoryListViews(root);
		this.setupPresenters();
		return root;
	}

	/**
	 * Reads the arguments without a null check, so the fragment must have been created by
	 * newInstance. The adapter is built in setupList before the first loadOrders call, so it
	 * exists when results come back.
	 */
	private void setupPresenters() {
		final App application = (App) this.requireActivity().getApplication();
		final TaxiBackendApi taxiBackendApi = application.getTaxiBackendApi();
		final OrderRepository repository = (application).appComponent.getStorage().getOrderRepository();

		this.presenter = new HistoryListPresenterImpl(this, taxiBackendApi);
		this.cancelPresenter = new OrderCancelPresenterImpl(this, taxiBackendApi, repository);

		this.views.refreshLayout.setOnRefreshListener(this::refreshData);

		// For example, an argument equal to PRE_ORDER.ordinal() maps back to PRE_ORDER. That
		// switches the empty text, puts the adapter in pre-order mode and leaves out the paging
		// listener.
		final OrderState state = OrderState.values()[this.getArguments().getInt(ARG_DATA)];
		final boolean usePreOrder = OrderState.PRE_ORDER == state;
		if(usePreOrder) {
			this.views.emptyText.setText(R.string.history_list_tab_preorder_empty);
		}

		this.setupList(usePreOrder);

		this.presenter.setOrderState(state);
		this.presenter.loadOrders();
	}

	private void setupList(final boolean usePreOrder) {
		this.adapter = new HistoryListAdapter(this.getActivity());
		if (usePreOrder) {
			this.adapter.setPreOrderMode();
		}
		// orderActionListener is set by a field initializer, so it is already assigned here even
		// though it is declared further down in the class.
		this.adapter.setOrderActionListener(this.orderActionListener);
		// Stable ids let RecyclerView match item views across addOrders and removeOrder; this
		// requires the adapter to return a distinct id per item.
		this.adapter.setHasStableIds(true);

		this.views.recyclerView.setHasFixedSize(true);
		this.views.recyclerView.setAdapter(this.adapter);

		this.layoutManager = new LinearLayoutManager(this.getActivity(), RecyclerView.VERTICAL, false);
		this.views.recyclerView.setLayoutManager(this.layoutManager);

		// One group header is inflated against the RecyclerView but not attached, then wrapped in
		// SectionHolder and given to the HeaderAdapter decoration.
		final View header = LayoutInflater.from(this.getContext()).inflate(R.layout.item_history_list_group, this.views.recyclerView, false);
		this.views.recyclerView.addItemDecoration(new HeaderAdapter<>(new SectionHolder(header)));

		// Only regular tabs page: each time the scroll listener reports the end of the list,
		// loadOrders is called again. Pre-order tabs keep whatever the first loadOrders delivered.
		if (!usePreOrder) {
			this.views.recyclerView.addOnScrollListener(new ListPagingScrollListener(this.layoutManager) {
				@Override
				public void onLoadMore(final int recyclerViewItemCount, final int lastItemPosition) {
					HistoryListFragment.this.presenter.loadOrders();
				}
			});
		}

	}

	/**
	 * Clears the adapter straight away and stops the swipe spinner at once instead of waiting for
	 * the reload to finish.
	 */
	private void refreshData() {
		this.presenter.reload();
		this.adapter.clear();

		this.views.refreshLayout.setRefreshing(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refreshPending) {
			refreshPending = false;
			// layoutManager is created in onCreateView, which runs before onResume. The position
			// is taken before reload so that replaceOrders can return to it.
			this.scrollPosition = this.layoutManager.findFirstVisibleItemPosition();
			this.presenter.reload();
		}
	}

	@Override
	public void showProgress() {
		this.views.progressView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showProgressHideError() {
		this.views.progressView.setVisibility(View.VISIBLE);
		this.views.emptyView.setVisibility(View.GONE);
	}

	@Override
	public void hideProgress() {
		this.views.progressView.setVisibility(View.GONE);
	}

	@Override
	public void showConnectionError() {
		// getView() is null once the view has been destroyed, so a late connection error shows no
		// snackbar.
		if(this.getView() != null) {
			Snackbar.make(this.getView(), R.string.error_connection, Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showErrorView() {
		// Also used as the empty state from onActivityResult. It hides the whole list area, and
		// the click listeners are set again on each call.
		this.views.emptyView.setVisibility(View.VISIBLE);
		this.views.refreshLayout.setVisibility(View.GONE);

		this.views.closeButton.setOnClickListener(v -> this.closeScreen());
		this.views.retryButton.setOnClickListener(v -> this.presenter.reload());
	}

	@Override
	public void hideAll() {
		this.views.progressView.setVisibility(View.GONE);
		this.views.emptyView.setVisibility(View.GONE);
		this.views.refreshLayout.setRefreshing(false);
	}

	@Override
	public void showOrders(final List<Order> orders) {
		// Appends instead of replacing, which paging depends on. A null list is ignored and leaves
		// the screen as it is. Showing orders undoes showErrorView by bringing the list back.
		if(orders == null) {
			return;
		}
		this.views.emptyView.setVisibility(View.GONE);
		this.views.refreshLayout.setVisibility(View.VISIBLE);

		this.adapter.addOrders(orders);
	}

	@Override
	public void replaceOrders(final List<Order> orders) {
		// For example, if onResume recorded position 12, the list is cleared, refilled and
		// scrolled to row 12, and scrollPosition returns to 0.
		if(orders == null) {
			return;
		}
		this.adapter.clear();
		this.showOrders(orders);

		this.layoutManager.scrollToPosition(this.scrollPosition);
		this.scrollPosition = 0;
	}

	public void closeScreen() {
		this.requireActivity().finish();
	}

	@Override
	public void openOrderDetail(final Order order) {
		final Intent intent = HistoryDetailActivity.newIntentForOrderId(this.requireContext(), order.getId());
		// Request code 101 is shared with the pre-order screen, so onActivityResult handles
		// results from both.
		this.startActivityForResult(intent, 101);
	}

	/**
	 * Opens the storno sheet with the given data.
	 *
	 * @param criteria the criteria reasons
	 */
	public void showCancelDialog(final List<CriteriaReason> criteria) {
		final CancelOrderDialog dialog = CancelOrderDialog.newInstance("", criteria);
		// Shown through the child fragment manager, so the dialog belongs to this fragment rather
		// than to the activity.
		dialog.show(this.getChildFragmentManager(), "dialog_storno");
	}

	/**
	 * Passes the selected storno reason to the cancel presenter.
	 *
	 * @param stornoId the storno id
	 * @param reason   the selected storno reason
	 */
	@Override
	public void onCancelRequested(final String stornoId, final SelectedStornoReason reason) {
		// The cancel presenter already received the order through setOrder in onCancelClicked, so
		// only the reason is passed here.
		this.cancelPresenter.cancelOrder(reason);
	}

	/**
	 * Reloads the order list.
	 */
	@Override
	public void reloadAfterCancel(final Order order, final String stornoId) {
		this.presenter.reload();
	}

	/**
	 * Listener for clicks made on the order views
	 */
	private HistoryListAdapter.OrderActionListener orderActionListener = new HistoryListAdapter.OrderActionListener() {
		@Override
		public void onOrderClicked(final Order order) {
			HistoryListFragment.this.presenter.openOrder(order);
		}

		@Override
		public void onPreOrderClicked(final Order order) {
			// Pre-orders skip the presenter and open their own detail screen, using the same
			// request code 101.
			final Intent intent = PreOrderDetailActivity.createIntent(HistoryListFragment.this.requireContext(), order.getId());
			HistoryListFragment.this.startActivityForResult(intent, 101);
		}

		@Override
		public void onCancelClicked(final Order order) {
			// The order is given to the cancel presenter before the dialog opens, so it is in
			// place when onCancelRequested arrives. The dialog's reasons come from the order's
			// storno option.
			HistoryListFragment.this.cancelPresenter.setOrder(order);
			HistoryListFragment.this.cancelPresenter.prepareCancel(order);
			// Show the alert to ask for cancellation
			HistoryListFragment.this.showCancelDialog(order.getStornoOption().getReasons());
		}
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only result code -11 for request 101 is acted on. The "orderID" extra removes that order
		// from the adapter, and a list left empty switches to showErrorView. Every result still
		// reaches super.
		if(requestCode == 101 && resultCode == -11) {
			final String extra = data.getStringExtra("orderID");
			this.adapter.removeOrder(extra);
			if(this.adapter.getItemCount() == 0) {
				this.showErrorView();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Group header with a title and an amount. The amount hides itself whenever its text would be
	 * cut off.
	 */
	private static class SectionHolder extends BaseViewHolder<OrderGroup> {

		public SectionHolder(final View view) {
			super(view);
			final TextView amount = view.findViewById(R.id.tvSectionAmount);
			// Runs after every layout pass, so visibility follows the current text and width and
			// can flip back to VISIBLE. A null layout or zero lines leaves visibility unchanged.
			amount.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
				final Layout layout = amount.getLayout();
				if(layout != null) {
					final int lines = layout.getLineCount();
					if (lines > 0) {
						// Hide the amount once its last line gets ellipsized
						if (layout.getEllipsisCount(lines - 1) > 0) {
							amount.setVisibility(View.GONE);
						} else {
							amount.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}

		@Override
		protected void bind(final View holderView, final OrderGroup data) {
			final TextView title = holderView.findViewById(R.id.tvSectionTitle);
			final TextView amount = holderView.findViewById(R.id.tvSectionAmount);

			// With null data the header keeps the text it showed last.
			if (data == null) {
				return;
			}

			final String newTitle = data.getLeftTitle();
			final String newAmount = data.getRightTitle();

			// Text is set only when the title or amount changes. On a change, the amount is made
			// visible again so the layout listener re-checks it against the new text.
			if (!title.getText().toString().equals(newTitle) || !amount.getText().toString().equals(newAmount)) {
				title.setText(newTitle);
				amount.setText(newAmount);
				amount.setVisibility(View.VISIBLE);
			}
		}
	}
}
