/*
 * Feeds a RecyclerView with transaction details. setItems replaces the whole list and reports that
 * everything changed, onCreateViewHolder inflates one row per visible position, and
 * onBindViewHolder writes the status text and picks the dot through the image level. The list
 * reference is stored as given, not copied, so later changes the caller makes to it show only
 * after another notification.
 */
package eu.syrelio.customviews.payment.transactiondetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import eu.syrelio.R;
import eu.syrelio.api.model.payment.process.TransactionDetail;

/**
 * One row per transaction detail: its state as a coloured dot (open, in progress, finished) and
 * its text.
 */
class TransactionDetailsAdapter extends RecyclerView.Adapter<TransactionDetailsAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private List<TransactionDetail> items = new ArrayList<>();

    TransactionDetailsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list shows no rows.
     */
    void setItems(List<TransactionDetail> items) {
        // Null becomes an empty list, so getItemCount and onBindViewHolder never need a null
        // check.
        this.items = items == null ? new ArrayList<>() : items;
        // Rebinds every row without animation, since the old and new lists are not compared.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        return new ViewHolder(inflater.inflate(R.layout.item_transaction_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Finished is tested first: a detail that reports both finished and in progress gets level
        // 2, and one that reports neither gets level 0.
        TransactionDetail detail = items.get(position);
        holder.text.setText(detail.getStatusText());
        // The levels of the transaction_state drawable.
        holder.icon.setImageLevel(detail.isFinished() ? 2 : detail.isInProgress() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            text = view.findViewById(R.id.text);
        }
    }
}
