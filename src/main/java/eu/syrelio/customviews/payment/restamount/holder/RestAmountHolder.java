/*
 * Looks up the texts and the confirm button of an inflated rest-amount layout once, by id, so the
 * code that shows the remaining amount can fill them without further searches. No text or click
 * listener is set here, and a field is null when its id is missing under the given view.
 */
package eu.syrelio.customviews.payment.restamount.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.syrelio.R;

/**
 * The views of custom_rest_amount.
 */
public class RestAmountHolder {

    public final TextView currencyView;
    public final TextView amountView;
    public final TextView titleView;
    public final TextView textView;
    public final Button okButton;

    public RestAmountHolder(View view) {
        currencyView = view.findViewById(R.id.currency);
        amountView = view.findViewById(R.id.amount);
        titleView = view.findViewById(R.id.title);
        textView = view.findViewById(R.id.text);
        okButton = view.findViewById(R.id.ok_button);
    }
}
