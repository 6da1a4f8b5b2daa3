/*
 * Hosts NewPaymentMethodListFragment, built either from a single id or from a list of settlement
 * types passed in the intent. The fragment is kept in a field so that URIs arriving with later
 * intents can be forwarded to its handleUri.
 */
package eu.syrelio.features.payment.addpaymentmethod.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.common.base.BaseActivity2;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to add a new payment method.
 */
public class NewPaymentMethodListActivity extends BaseActivity2 {

    /**
     * Set in onCreate both on a fresh start and after recreation, so onNewIntent can always reach
     * the hosted fragment.
     */
    private NewPaymentMethodListFragment listFragment;

    /**
     * Create intent based on id.
     * @param context the context
     * @param id the id
     * @return the intent
     */
    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, NewPaymentMethodListActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Creates an intent to show a select payment method list.
     * @param context the context
     * @param settlementTypes the settlements to show
     * @return the intent
     */
    public static Intent createIntent(Context context, List<SettlementType> settlementTypes) {
        Intent intent = new Intent(context, NewPaymentMethodListActivity.class);
        // The list is cast to ArrayList to pass it as a Serializable extra, so callers must supply
        // an ArrayList at runtime or the cast throws ClassCastException.
        intent.putExtra("settlementTypes", (ArrayList) settlementTypes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base_with_frame);

        if (getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            List<SettlementType> settlementTypes = (List<SettlementType>) getIntent().getSerializableExtra("settlementTypes");
            String id = getIntent().getStringExtra("id");
            // A non-empty id takes precedence over settlement types; when neither extra is
            // present, newInstance receives a null list.
            if (!TextUtils.isEmpty(id)) {
                listFragment = NewPaymentMethodListFragment.newInstance(id);
            } else {
                listFragment = NewPaymentMethodListFragment.newInstance(settlementTypes);
            }
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.vwContainer, listFragment);
            transaction.commit();
        } else {
            // After recreation the restored fragment is looked up in the container instead of
            // being built again.
            listFragment = (NewPaymentMethodListFragment) getSupportFragmentManager().findFragmentById(R.id.vwContainer);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();
        Timber.d("%s", data);
        // Intents without data are ignored; any other data URI is logged and passed to the
        // fragment.
        if (data == null) {
            return;
        }

        listFragment.handleUri(data);
    }
}
