/*
 * Lets the user rate an order per criterion with star bars, picking or typing a reason for low
 * ratings, and hands the results to a presenter. newInstance stores the OptionRating, order id and
 * checkout flag, and setupContent reads them to build the presenter. A rating of 3 or less opens a
 * bottom sheet of reasons; a reason that allows custom text leads on to a free-text dialog.
 * Cancelling either the sheet or the dialog puts the bar back to the rating the presenter holds.
 * The criteria and ratingBar fields track the bar being edited, shared between the sheet and
 * cancelListener.
 */
package eu.syrelio.features.order.rating;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.FavoriteDriver;
import eu.syrelio.api.model.order.CriteriaRating;
import eu.syrelio.api.model.order.CriteriaReason;
import eu.syrelio.api.model.order.OptionRating;
import eu.syrelio.api.model.order.RatingCriteria;
import eu.syrelio.common.MenuItemTint;
import eu.syrelio.common.recycler.SectionDecoration;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.review.CallbackRunner;
import eu.syrelio.features.menu.favoritedriver.FavoriteDriverView;
import eu.syrelio.features.order.rating.views.RatingViews;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;

@Deprecated
public class BaseOrderRatingFragment extends Fragment implements RatingView, FavoriteDriverView {

	private RatingViews views;
	/**
	 * Criterion and bar of the reason sheet opened last; cancelListener reads them to restore the
	 * bar.
	 */
	private RatingCriteria criteria;
	private RatingListener listener;
	private RatingPresenter presenter;
	private OptionRating optionRating;
	private SimpleRatingBar ratingBar;
	/**
	 * The reason sheet that is open, or null once it has been dismissed.
	 */
	private BottomSheetDialog reasonSheet;
	/**
	 * Used by submitRatings to delay notifying the listener when every rating is at the top.
	 */
	private CallbackRunner pendingRunner;

	/**
	 * The keys "data", "orderID" and "isCheckout" must match the ones setupContent reads.
	 */
	public static BaseOrderRatingFragment newInstance(final OptionRating optionRating, final String orderId, final boolean isCheckout) {
		final BaseOrderRatingFragment fragment = new BaseOrderRatingFragment();
		final Bundle arguments = new Bundle();

		arguments.putSerializable("data", optionRating);
		arguments.putString("orderID", orderId);
		arguments.putBoolean("isCheckout", isCheckout);

		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the save item does not appear.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_rating, menu);
		final MenuItem menuItem = menu.findItem(R.id.menuSave);
		if(menuItem != null && this.getContext() != null) {
			MenuItemTint.Companion.tint(this.getContext(), menuItem, R.color.colorAccent);
		}
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_order_rating, container, false);
		this.views = new RatingViews(root);
		this.setupContent();
		return root;
	}

	private void setupContent() {
		final Bundle arguments = this.getArguments();
		// Missing arguments throw. A null OptionRating instead finishes the hosting activity and
		// returns before the presenter is created.
		if (arguments == null) {
			throw new IllegalStateException("arguments not set");
		}

		this.optionRating = (OptionRating) arguments.getSerializable("data");
		final String orderId = arguments.getString("orderID");
		final boolean isCheckout = arguments.getBoolean("isCheckout");

		if (this.optionRating == null) {
			this.requireActivity().finish();
			return;
		}

		// The description stays hidden unless the option has non-empty text.
		if (!TextUtils.isEmpty(this.optionRating.getText())) {
			this.views.descriptionText.setVisibility(View.VISIBLE);
			this.views.descriptionText.setText(this.optionRating.getText());
		}

		final App application = (App) this.requireActivity().getApplication();
		final TaxiBackendApi backendApi = application.getTaxiBackendApi();

		this.presenter = new RatingPresenterImpl(this, backendApi, this.optionRating, orderId);
		this.presenter.setCriteria(this.optionRating.getRatingCriteriaList());
		this.pendingRunner = new CallbackRunner(this.requireActivity());

		// At checkout a submit button is shown as well. Otherwise the save menu item is the only
		// way to submit.
		if (isCheckout) {
			this.views.submitButton.setVisibility(View.VISIBLE);
			this.views.submitButton.setOnClickListener(this.submitClickListener);
		}

		final AppCompatActivity actionBar = (AppCompatActivity) this.requireActivity();
		if (this.getActivity() instanceof AppCompatActivity && actionBar.getSupportActionBar() != null && this.optionRating != null) {
			actionBar.getSupportActionBar().setTitle(this.optionRating.getTitle());
		}
	}

	/**
	 * A new sheet is built on each call, and the criterion and bar are stored for cancelListener.
	 * Picking a reason dismisses the sheet first. A reason that supports a custom message
	 * continues to showFreeTextDialog. Any other reason stores its own id and title, e.g. rating 2
	 * with reason r gives setRating(criteriaId, 2, r.getId(), r.getTitle()).
	 */
	private void showReasonSheet(final RatingCriteria criteria, final SimpleRatingBar ratingBar, final int rating,
								 final TextView reasonView) {
		this.criteria = criteria;
		this.ratingBar = ratingBar;
		this.reasonSheet = new BottomSheetDialog(this.requireActivity());
		final View layout = this.requireActivity().getLayoutInflater().inflate(R.layout.dialog_criteria_reason_sheet, null);
		final RecyclerView recyclerView = layout.findViewById(R.id.recyclerView);

		recyclerView.setHasFixedSize(true);

		SectionDecoration.attach(this.getContext(), recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
		recyclerView.setAdapter(new MarkerProvider(criteria.getCriteriaReasons(), reason -> {
			if (this.reasonSheet != null) {
				this.reasonSheet.dismiss();
			}
			if (reason.getSupportsCustomMessage()) {
				this.showFreeTextDialog(criteria.getId(), reasonView, reason, rating);
			} else {
				reasonView.setVisibility(View.VISIBLE);
				reasonView.setText(reason.getTitle());

				this.presenter.setRating(criteria.getId(), rating, reason.getId(), reason.getTitle());
			}
		}));

		this.reasonSheet.setTitle(criteria.getTitle());
		this.reasonSheet.setContentView(layout);
		// Cancelling resets the bar to the stored rating, so a low rating without a reason is not
		// kept. Picking a reason dismisses rather than cancels the sheet, so the new value stays;
		// the dismiss listener only clears the field.
		this.reasonSheet.setOnCancelListener(dialog -> {
			final float oldRating = this.presenter.getCriteriaRating(criteria.getId()).getRating();
			ratingBar.setRating(oldRating);
		});
		this.reasonSheet.setOnDismissListener(dialog -> this.reasonSheet = null);
		this.reasonSheet.show();
	}

	/**
	 * On OK, the typed text is both shown in the reason label and passed as the reason text to
	 * setRating. Cancelling goes through cancelListener, which relies on the fields set by
	 * showReasonSheet; that method is the only caller of this one.
	 */
	private void showFreeTextDialog(final String criteriaId, final TextView reasonView, final CriteriaReason reason,
									final int rating) {
		@SuppressLint("InflateParams")
		final View layout = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_freetext_rating, null);
		final EditText freeText = layout.findViewById(R.id.etFreeText);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireActivity());
		builder.setView(layout);
		builder.setOnCancelListener(this.cancelListener);
		builder.setTitle(reason.getTitle());

		builder.setPositiveButton(android.R.string.ok, (dialog, button) -> {
			reasonView.setText(freeText.getText());
			reasonView.setVisibility(View.VISIBLE);

			this.presenter.setRating(criteriaId, rating, reason.getId(), freeText.getText().toString());
		});

		final Dialog dialog = builder.create();
		if(dialog.getWindow() != null) {
			// Keeps the keyboard open as soon as the dialog shows, so typing can start at once.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		dialog.show();
	}

	/**
	 * Restores the bar from the presenter's stored rating for the criterion remembered by
	 * showReasonSheet.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(final DialogInterface dialog) {
			final CriteriaRating oldRating = BaseOrderRatingFragment.this.presenter.getCriteriaRating(BaseOrderRatingFragment.this.criteria.getId());
			BaseOrderRatingFragment.this.ratingBar.setRating(oldRating.getRating());
		}
	};

	private SimpleRatingBar.OnRatingBarChangeListener ratingChangeListener = new SimpleRatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(final SimpleRatingBar ratingBar, final float rating, final boolean fromUser) {
			// Only user changes are handled, so changes made in code, such as the resets in the
			// cancel handlers, do not reopen the sheet.
			if (!fromUser) {
				return;
			}

			final RatingTag tag = (RatingTag) ratingBar.getTag();
			// The tag's position indexes the same criteria list that addCriteriaView numbered, so
			// both must follow the same order.
			final RatingCriteria criteria = BaseOrderRatingFragment.this.optionRating.getRatingCriteriaList().get(tag.position);

			// The float is truncated when it is passed on: 2.5 opens the sheet with rating 2, and
			// 4.5 stores 4 with no reason after clearing any earlier reason label.
			if (rating <= 3.0f) {
				BaseOrderRatingFragment.this.showReasonSheet(criteria, ratingBar, (int) rating, tag.reasonView);
			} else {
				tag.reasonView.setText("");
				tag.reasonView.setVisibility(View.GONE);

				BaseOrderRatingFragment.this.presenter.setRating(criteria.getId(), (int) rating, null, null);
			}
		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			BaseOrderRatingFragment.this.presenter.submit();
		}
	};

	/**
	 * With no listener set, the submitted ratings go nowhere.
	 */
	private void notifyListener(final Collection<CriteriaRating> ratings) {
		if (this.listener != null) {
			this.listener.onRatingsSubmitted(ratings);
		}
	}

	public void setListener(final RatingListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuSave:
				this.presenter.submit();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void submitRatings(final Collection<CriteriaRating> ratings) {
		Analytics.logEvent("ACTIVE_ORDER", "ORDER_RATED");

		// The flag stays true only if every rating is 5 or more. For example, 5, 5, 4 clears it
		// and the listener is notified at once. An empty collection leaves it true.
		boolean allBest = true;

		for (final CriteriaRating criteria : ratings) {
			allBest &= criteria.getRating() >= 5;
		}

		// Only ratings that are all at the top go through the runner first
		if (!allBest) {
			this.notifyListener(ratings);
		} else {
			this.pendingRunner.run(() -> {
				this.notifyListener(ratings);
				return Unit.INSTANCE;
			});
		}
	}

	@Override
	public void addCriteriaView(final RatingCriteria criteria, final int position) {
		final View criteriaView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_rating_criteria, this.views.criteriaContainer, false);
		final TextView title = criteriaView.findViewById(R.id.tvCriteriaTitle);

		title.setText(criteria.getTitle());

		final TextView reason = criteriaView.findViewById(R.id.tvSelectedReason);

		final RatingTag tag = new RatingTag();
		tag.position = position;
		tag.reasonView = reason;

		final SimpleRatingBar ratingBar = criteriaView.findViewById(R.id.ratingBar);
		ratingBar.setTag(tag);
		ratingBar.setOnRatingBarChangeListener(this.ratingChangeListener);

		this.views.criteriaContainer.addView(criteriaView);
	}

	@Override
	public void showError(final BackendError error) {
		AlertDialogs.showBackendError(this.requireContext(), error);
	}

	@Override
	public void trackDriverCreated() {
		Analytics.logEventWithLabel("FAVORITES", "DRIVER_CREATED", "IN_RATE_SCREEN");
	}

	public interface RatingListener {
		void onRatingsSubmitted(final Collection<CriteriaRating> ratingList);
	}

	@Override
	public void onFavoriteDriversLoaded(final List<FavoriteDriver> driver) {
		// leave blank
	}

	/**
	 * Per-bar data stored as the view tag, read back in ratingChangeListener.
	 */
	private class RatingTag {

		public int position;
		public TextView reasonView;
	}
}
