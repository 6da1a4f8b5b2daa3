/*
 * Shows a vertical list of transaction details, with dividers, in a RecyclerView whose adapter
 * setTransactionDetails refills.
 */
package eu.syrelio.customviews.payment.transactiondetails;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import eu.syrelio.api.model.payment.process.TransactionDetail;
import eu.syrelio.customviews.payment.transactiondetails.holder.TransactionDetailsHolder;

import lib.ui.list.decoration.ListDividerDecoration;

import java.util.List;

public class TransactionDetailsView extends LinearLayout
{

    private TransactionDetailsHolder holder;
    private TransactionDetailsAdapter adapter;

    public TransactionDetailsView( final Context context,
                                   final AttributeSet attrs )
    {
        super( context, attrs );

        initViews();
    }

    private void initViews()
    {
        inflate( getContext(), R.layout.custom_transaction_details, this );
        // The adapter exists before any data arrives, so setTransactionDetails can be called at
        // any time after construction.
        adapter = new TransactionDetailsAdapter( getContext() );
        holder = new TransactionDetailsHolder( this );

        // Dividers between rows are drawn in the list divider colour from resources.
        final ListDividerDecoration dividerItem = new ListDividerDecoration( getResources(), ContextCompat.getColor( getContext(), R.color.list_divider ) );
        dividerItem.setInsets( 16, 0 );
        holder.recyclerView.addItemDecoration( dividerItem );
        holder.recyclerView.setAdapter( adapter );
        // A LinearLayoutManager with default settings lays the items out vertically.
        holder.recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
    }

    public void setTransactionDetails( final List<TransactionDetail> transactionDetails )
    {
        // Hands the whole list to the adapter, which replaces what was shown before.
        adapter.setItems( transactionDetails );
    }
}
