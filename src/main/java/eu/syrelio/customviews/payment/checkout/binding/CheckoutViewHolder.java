/*
 * Looks up the views of an inflated checkout layout once, by their ids, and keeps them in final
 * public fields so the code that fills the checkout can read and update them without searching the
 * hierarchy again. The holder binds nothing itself. It must be given the layout's root or an
 * ancestor of it, and a field is null when no view with its id lies below that view.
 */
package eu.syrelio.customviews.payment.checkout.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import eu.syrelio.R;
import eu.syrelio.customviews.imageview.TaxiImageView;
import eu.syrelio.customviews.payment.tipsbutton.TipsButtonView;

/**
 * The views of custom_checkout_layout.
 */
public class CheckoutViewHolder {

    public final TextView titleView;
    public final TextView priceView;
    public final TextView priceDetailsView;
    public final TipsButtonView tipsButtonView;
    /**
     * Typed as CompoundButton, so a switch, a checkbox or a toggle button in the layout all fit.
     */
    public final CompoundButton roundUpSwitch;
    public final View paymentMethodButton;
    public final TaxiImageView paymentMethodIconView;
    public final TextView paymentMethodNameView;
    public final ViewGroup paymentFieldsContainer;
    public final View costCenterButton;
    public final TextView costCenterAmountView;
    public final Button payButton;

    /**
     * Each assignment casts the found view to the field's type, so a view whose id matches but
     * whose class differs throws a ClassCastException here rather than later.
     */
    public CheckoutViewHolder(View view) {
        titleView = view.findViewById(R.id.checkout_title);
        priceView = view.findViewById(R.id.checkout_price);
        priceDetailsView = view.findViewById(R.id.checkout_price_details);
        tipsButtonView = view.findViewById(R.id.checkout_tips);
        roundUpSwitch = view.findViewById(R.id.checkout_round_up);
        paymentMethodButton = view.findViewById(R.id.checkout_payment_method);
        paymentMethodIconView = view.findViewById(R.id.checkout_payment_method_icon);
        paymentMethodNameView = view.findViewById(R.id.checkout_payment_method_name);
        paymentFieldsContainer = view.findViewById(R.id.checkout_payment_fields);
        costCenterButton = view.findViewById(R.id.checkout_cost_center);
        costCenterAmountView = view.findViewById(R.id.checkout_cost_center_amount);
        payButton = view.findViewById(R.id.checkout_pay);
    }
}
