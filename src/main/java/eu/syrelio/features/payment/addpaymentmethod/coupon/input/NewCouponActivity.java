/*
 * Activity that hosts the coupon input screen. createIntent packs a payment method type and an
 * optional follow-up intent into extras, and on a fresh start onCreate reads both back and hands
 * them to a new NewCouponFragment placed in the frame container.
 */
package eu.syrelio.features.payment.addpaymentmethod.coupon.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.payment.PaymentMethodType;
import eu.syrelio.common.base.BaseActivity2;

/**
 * Activity for addPaymentMethod voucher.
 */
public class NewCouponActivity extends BaseActivity2 {

    public static Intent createIntent(Context context, PaymentMethodType pmt) {
        return createIntent(context, pmt, null);
    }

    /**
     * The "type" and "launchOnSuccess" keys must match the ones onCreate reads back;
     * launchOnSuccess may be null, which is what the two-argument overload passes.
     */
    public static Intent createIntent(Context context, PaymentMethodType pmt, Intent launchOnSuccess) {
        Intent i = new Intent(context, NewCouponActivity.class);
        i.putExtra("type", pmt);
        i.putExtra("launchOnSuccess", launchOnSuccess);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base_with_frame);

        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second fragment in the
        // container.
        if (savedInstanceState == null) {
            final NewCouponFragment fragment = NewCouponFragment.newInstance(
                    (PaymentMethodType) getIntent().getSerializableExtra("type"),
                    getIntent().getParcelableExtra("launchOnSuccess")
            );
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.vwContainer, fragment);
            transaction.commit();
        }
    }
}
