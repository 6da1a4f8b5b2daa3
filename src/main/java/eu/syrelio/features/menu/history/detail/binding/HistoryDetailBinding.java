/*
 * Looks up every view of the past-order detail screen once from its root view. These cover the
 * loading, error and content states and the action buttons, then the trip's addresses, times,
 * duration and distance. They also cover the driver and the invoice, tax, payment and rating
 * sections. The fields are final, so the screen reads them without repeated lookups. An id missing
 * from the inflated layout leaves its field null.
 */
package eu.syrelio.features.menu.history.detail.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.syrelio.R;
import eu.syrelio.customviews.imageview.TaxiImageView;
import eu.syrelio.features.menu.history.AddressView;

/**
 * The views of fragment_history_detail.
 */
public class HistoryDetailBinding {

    /**
     * Root views for the screen's loading, error and content states.
     */
    public final View loadingView;
    public final View errorView;
    public final View contentView;
    /**
     * Buttons for the order's actions: invoice request, customer service, help and favourite.
     */
    public final View requestInvoiceButton;
    public final View customerServiceButton;
    public final View helpButton;
    public final View favoriteButton;
    /**
     * Wrappers around the start, duration, destination, address and driver parts of the screen.
     */
    public final View startAddressContainer;
    public final View durationContainer;
    public final View destinationContainer;
    public final View addressesContainer;
    public final View driverContainer;
    /**
     * The app's AddressView, one for the start address and one for the destination.
     */
    public final AddressView startAddressView;
    public final AddressView destinationAddressView;
    /**
     * Texts for the trip's times, duration and distance, and a label for a canceled order.
     */
    public final TextView startTimeText;
    public final TextView durationText;
    public final TextView distanceText;
    public final TextView destinationTimeText;
    public final TextView canceledLabel;
    /**
     * Texts for the driver's name and further driver details.
     */
    public final TextView driverNameText;
    public final TextView driverInfoText;
    /**
     * Texts for the total and its amount, and for a voucher's title and amount.
     */
    public final TextView totalLabel;
    public final TextView totalAmountText;
    public final TextView voucherTitleText;
    public final TextView voucherAmountText;
    /**
     * Dividers between the destination, driver and invoice parts.
     */
    public final View destinationDivider;
    public final View driverDivider;
    public final View invoiceDivider;
    public final TaxiImageView driverImageView;
    /**
     * Typed as ViewGroup, which lets callers add or remove child rows in them, as a plain View
     * would not.
     */
    public final ViewGroup invoiceSection;
    public final ViewGroup ratingsSection;
    public final ViewGroup invoiceLinesContainer;
    public final ViewGroup taxLinesContainer;
    public final ViewGroup paymentInstrumentsContainer;
    public final ViewGroup ratingsContainer;

    /**
     * findViewById's generic return is cast to each field's type at assignment, so a view of
     * another type under the same id throws ClassCastException here.
     */
    public HistoryDetailBinding(View view) {
        loadingView = view.findViewById(R.id.loadingView);
        errorView = view.findViewById(R.id.errorView);
        contentView = view.findViewById(R.id.contentView);
        requestInvoiceButton = view.findViewById(R.id.requestInvoiceButton);
        customerServiceButton = view.findViewById(R.id.customerServiceButton);
        helpButton = view.findViewById(R.id.helpButton);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        startAddressContainer = view.findViewById(R.id.startAddressContainer);
        durationContainer = view.findViewById(R.id.durationContainer);
        destinationContainer = view.findViewById(R.id.destinationContainer);
        addressesContainer = view.findViewById(R.id.addressesContainer);
        driverContainer = view.findViewById(R.id.driverContainer);
        startAddressView = view.findViewById(R.id.startAddressView);
        destinationAddressView = view.findViewById(R.id.destinationAddressView);
        startTimeText = view.findViewById(R.id.startTimeText);
        durationText = view.findViewById(R.id.durationText);
        distanceText = view.findViewById(R.id.distanceText);
        destinationTimeText = view.findViewById(R.id.destinationTimeText);
        canceledLabel = view.findViewById(R.id.canceledLabel);
        driverNameText = view.findViewById(R.id.driverNameText);
        driverInfoText = view.findViewById(R.id.driverInfoText);
        totalLabel = view.findViewById(R.id.totalLabel);
        totalAmountText = view.findViewById(R.id.totalAmountText);
        voucherTitleText = view.findViewById(R.id.voucherTitleText);
        voucherAmountText = view.findViewById(R.id.voucherAmountText);
        destinationDivider = view.findViewById(R.id.destinationDivider);
        driverDivider = view.findViewById(R.id.driverDivider);
        invoiceDivider = view.findViewById(R.id.invoiceDivider);
        driverImageView = view.findViewById(R.id.driverImageView);
        invoiceSection = view.findViewById(R.id.invoiceSection);
        ratingsSection = view.findViewById(R.id.ratingsSection);
        invoiceLinesContainer = view.findViewById(R.id.invoiceLinesContainer);
        taxLinesContainer = view.findViewById(R.id.taxLinesContainer);
        paymentInstrumentsContainer = view.findViewById(R.id.paymentInstrumentsContainer);
        ratingsContainer = view.findViewById(R.id.ratingsContainer);
    }
}
