package eu.syrelio.features.menu.history.detail.binding;

import android.view.View;
import android.widget.TextView;

import eu.syrelio.R;

/**
 * The views of item_history_detail: one invoice or tax line.
 */
public class InvoiceItemViewHolder {

    public final TextView title;
    public final TextView amount;

    public InvoiceItemViewHolder(View view) {
        title = view.findViewById(R.id.title);
        amount = view.findViewById(R.id.amount);
    }
}
