/*
 * Looks up the paying screen's views by id in an activity, once, and keeps them in public final
 * fields for the activity and its helpers.
 */
package eu.syrelio.features.payment.paying.binding;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.syrelio.R;

import eu.syrelio.customviews.imageview.TaxiImageView;
import eu.syrelio.customviews.payment.checkout.CheckoutView;
import eu.syrelio.customviews.payment.codeinput.CodeInputLayout;
import eu.syrelio.customviews.payment.restamount.RestAmountView;
import eu.syrelio.customviews.payment.transactiondetails.TransactionDetailsView;
import eu.syrelio.features.payment.paying.PaymentWarningView;

/**
 * The views of activity_paying.
 */
public class PayingBinding {

    public final CodeInputLayout codeInput;
    public final CheckoutView checkoutView;
    public final TransactionDetailsView transactionDetails;
    public final RestAmountView resultView;
    /**
     * The layout must declare this package's PaymentWarningView under this id, or the assignment
     * fails.
     */
    public final PaymentWarningView warningView;
    public final View mainContent;
    public final View loadingView;
    public final View cancelButton;
    public final TextView loadingText;
    public final TextView headerText;
    public final TextView titleText;
    public final TextView descriptionText;
    public final Button nextButton;
    /**
     * Typed ImageView, so the view under this id must be an ImageView or one of its subclasses.
     */
    public final ImageView navigationButton;
    public final TaxiImageView statusImage;

    /**
     * Call this only after setContentView. Before that call, or for an id missing from the layout,
     * findViewById yields null and the field stays null. A view whose type differs from its field
     * throws ClassCastException at assignment, because findViewById casts to the field's type.
     */
    public PayingBinding(Activity activity) {
        codeInput = activity.findViewById(R.id.codeInput);
        checkoutView = activity.findViewById(R.id.checkoutView);
        transactionDetails = activity.findViewById(R.id.transactionDetails);
        resultView = activity.findViewById(R.id.resultView);
        warningView = activity.findViewById(R.id.warningView);
        mainContent = activity.findViewById(R.id.mainContent);
        loadingView = activity.findViewById(R.id.loadingView);
        cancelButton = activity.findViewById(R.id.cancelButton);
        loadingText = activity.findViewById(R.id.loadingText);
        headerText = activity.findViewById(R.id.headerText);
        titleText = activity.findViewById(R.id.titleText);
        descriptionText = activity.findViewById(R.id.descriptionText);
        nextButton = activity.findViewById(R.id.nextButton);
        navigationButton = activity.findViewById(R.id.navigationButton);
        statusImage = activity.findViewById(R.id.statusImage);
    }
}
