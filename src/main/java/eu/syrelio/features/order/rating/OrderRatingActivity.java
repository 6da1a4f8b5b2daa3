/*
 * Hosts BaseOrderRatingFragment in non-checkout mode and returns the submitted ratings as the
 * activity result. createIntent stores the OptionRating and order id under the "data" and
 * "orderID" keys that onCreate reads. onCreate adds the fragment only on first creation and
 * registers this activity as its listener. onRatingsSubmitted sets RESULT_OK with the ratings
 * under "data" and then finishes.
 */
package eu.syrelio.features.order.rating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.order.CriteriaRating;
import eu.syrelio.api.model.order.OptionRating;
import eu.syrelio.common.base.BaseActivity2;

import java.util.ArrayList;
import java.util.Collection;

@Deprecated
public class OrderRatingActivity extends BaseActivity2 implements BaseOrderRatingFragment.RatingListener {

	public static Intent createIntent(final Context context, final OptionRating optionRating, final String orderId) {
		Intent intent = new Intent(context, OrderRatingActivity.class);
		intent.putExtra("data", optionRating);
		intent.putExtra("orderID", orderId);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_base_with_frame);

		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Adding only when there is no saved state keeps a restored fragment from being added a
		// second time.
		if (savedInstanceState == null) {
			final OptionRating optionRating = (OptionRating) this.getIntent().getSerializableExtra("data");
			final String orderID = this.getIntent().getStringExtra("orderID");

			final BaseOrderRatingFragment fragment = BaseOrderRatingFragment.newInstance(optionRating, orderID, false);
			fragment.setListener(this);

			final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.vwContainer, fragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow finishes the activity without setting a result.
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRatingsSubmitted(final Collection<CriteriaRating> ratingList) {
		// Copying into an ArrayList gives putExtra a Serializable list type, whatever Collection
		// the fragment passed in.
		this.setResult(RESULT_OK, new Intent().putExtra("data", new ArrayList<>(ratingList)));
		this.finish();
	}
}
