/*
 * Hosts PaymentAddressFragment in the shared frame layout under a toolbar, and createIntent builds
 * the intent that opens this screen.
 */
package eu.syrelio.features.profile.paymentaddress;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.common.base.BaseActivity2;

import common.ui.util.KeyboardUtils;

public class PaymentAddressActivity extends BaseActivity2 {

    public static Intent createIntent(Context context) {
        return new Intent(context, PaymentAddressActivity.class);
    }

    /**
     * The keyboard is hidden before super.finish() on every path that finishes this activity.
     */
    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout must provide vwContainer, the view the fragment transaction below adds into.
        setContentView(R.layout.activity_base_with_frame);
        setupToolbar();

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            PaymentAddressFragment paymentAddressFragment = PaymentAddressFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.vwContainer, paymentAddressFragment);
            transaction.commit();
        }

    }

}
