/*
 * Looks up the icon, title and amount views of one payment row once in the constructor, so a list
 * binding fills them through these fields without searching the row again.
 */
package eu.syrelio.features.menu.history.detail.binding;

import android.view.View;
import android.widget.TextView;

import eu.syrelio.R;
import eu.syrelio.customviews.imageview.TaxiImageView;

/**
 * The views of item_history_detail_payment_instrument: one way the order was paid.
 */
public class PaymentItemViewHolder {

    public final TaxiImageView icon;
    public final TextView title;
    public final TextView amount;

    public PaymentItemViewHolder(View view) {
        icon = view.findViewById(R.id.icon);
        title = view.findViewById(R.id.title);
        amount = view.findViewById(R.id.amount);
    }
}
