/*
 * Hosts PaymentMethodSelectionFragment in a plain frame layout and passes it the full list, the
 * preselected list and the coupon-mode flag from its intent. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores it. The fragment sets this
 * activity's result itself.
 */
package eu.syrelio.features.payment.methodselection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.common.ListUtils;
import eu.syrelio.common.base.BaseActivity2;

import java.util.List;

public class PaymentMethodSelectionActivity extends BaseActivity2 {

	/**
	 * Both lists are copied into ArrayLists so they can be stored as serializable extras.
	 */
	public static Intent createIntent(Context context, List<PaymentMethod> list,
			List<PaymentMethod> selectedList, boolean isCouponMode) {
		Intent intent = new Intent(context, PaymentMethodSelectionActivity.class);
		intent.putExtra("list", ListUtils.toArrayList(list));
		intent.putExtra("selectedList", ListUtils.toArrayList(selectedList));
		intent.putExtra("isCouponMode", isCouponMode);

		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_with_frame);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Without this check, a second fragment would be stacked on the restored one after a
		// configuration change.
		if (savedInstanceState == null) {

			PaymentMethodSelectionFragment fragment = PaymentMethodSelectionFragment.newInstance(
					(List<PaymentMethod>) getIntent().getSerializableExtra("list"),
					(List<PaymentMethod>) getIntent().getSerializableExtra("selectedList"),
					getIntent().getBooleanExtra("isCouponMode", false)
			);

			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.add(R.id.vwContainer, fragment);
			t.commit();
		}
	}
}
