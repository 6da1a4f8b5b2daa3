/*
 * Hosts PaymentFragment in a frame layout and passes on the intent's "is_first" flag, which
 * defaults to false when it is absent. The fragment is added only on a fresh start, so recreation
 * reuses the restored one. Up navigation is turned on only when an action bar exists.
 */
package eu.syrelio.features.payment.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.base.BaseActivity2;

public class PaymentActivity extends BaseActivity2 {

	public static Intent createIntent(Context context, boolean isFirstMethod) {
		return new Intent(context, PaymentActivity.class)
				.putExtra("is_first", isFirstMethod);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_with_frame);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			PaymentFragment fragment = PaymentFragment.newInstance(getIntent().getBooleanExtra("is_first", false));

			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.add(R.id.vwContainer, fragment);
			t.commit();
		}
	}
}
