/*
 * Finds the list of an inflated transaction details view once, by its id, for the code that sets
 * it up; the field is null if that id is absent.
 */
package eu.syrelio.customviews.payment.transactiondetails.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.syrelio.R;

/**
 * The views of custom_transaction_details.
 */
public class TransactionDetailsHolder {

    public final RecyclerView recyclerView;

    public TransactionDetailsHolder(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }
}
