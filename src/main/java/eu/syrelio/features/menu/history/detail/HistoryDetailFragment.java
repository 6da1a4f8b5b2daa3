/*
 * Shows one past taxi order in detail: the route and its times, duration and distance, a cancelled
 * label, invoice, tax, voucher and payment lines, a driver card with a favorite toggle, and
 * per-criterion ratings, plus actions for help, calling customer service, requesting an invoice
 * and deleting. The fragment is created either with a full Order or with only its id. onCreate
 * reads the arguments, and onCreateView builds the view binding and presenters, then either binds
 * the order at once or asks the presenter to load it, which arrives through showOrder. bindOrder
 * is the one path that switches the screen to content and runs every bind step. The delete menu
 * item stays disabled until an order is present.
 */
package eu.syrelio.features.menu.history.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.snackbar.Snackbar;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.moshi.Types;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.FavoriteDriver;
import eu.syrelio.api.model.Order;
import eu.syrelio.api.model.order.CriteriaRating;
import eu.syrelio.api.model.order.OptionRating;
import eu.syrelio.api.model.order.RatingCriteria;
import eu.syrelio.api.model.payment.InvoiceLineItem;
import eu.syrelio.api.model.payment.PaymentInstrument;
import eu.syrelio.api.model.payment.TaxLineItem;
import eu.syrelio.common.AmountFormatter;
import eu.syrelio.common.DateFormatter;
import eu.syrelio.common.StringUtils;
import eu.syrelio.common.cache.CachedStore;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.common.extensions.StringExtensions;
import eu.syrelio.customviews.Divider;
import eu.syrelio.customviews.imageview.TaxiImageView;
import eu.syrelio.customviews.order.driverinfo.DriverInfoPresenter;
import eu.syrelio.customviews.order.driverinfo.DriverInfoPresenterImpl;
import eu.syrelio.customviews.order.driverinfo.DriverInfoView;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.dialogs.DialogHelper;
import eu.syrelio.features.menu.favoritedriver.FavoriteDriverPresenter;
import eu.syrelio.features.menu.favoritedriver.FavoriteDriverPresenterImpl;
import eu.syrelio.features.menu.favoritedriver.FavoriteDriverView;
import eu.syrelio.features.menu.help.HelpActivity;
import eu.syrelio.features.menu.history.detail.binding.HistoryDetailBinding;
import eu.syrelio.features.menu.history.detail.binding.InvoiceItemViewHolder;
import eu.syrelio.features.menu.history.detail.binding.PaymentItemViewHolder;
import eu.syrelio.features.menu.history.list.HistoryListFragment;
import eu.syrelio.features.order.rating.OrderRatingActivity;
import eu.syrelio.forms.Dimension;

import phone.call.util.PhoneCalls;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistoryDetailFragment extends Fragment implements HistoryDetailView, FavoriteDriverView, DriverInfoView {
    /**
     * Argument keys; each factory method fills only one of them, so the other reads back as null
     * in onCreate.
     */
    private static final String ARG_ORDER = "ARG_ORDER";
    private static final String ARG_ORDER_ID = "ARG_ORDER_ID";
    /**
     * Request code that lets onActivityResult recognise results coming back from the rating
     * screen.
     */
    private static final int REQUEST_RATE = 101;
    /**
     * Result code handed to the host activity's caller after deletion; -11 differs from RESULT_OK
     * (-1) and RESULT_CANCELED (0), so a caller can tell a deletion apart.
     */
    private static final int RESULT_DELETE = -11;

    /**
     * Created in onCreateView; every bind and callback method dereferences it, so none of them may
     * run before the view exists.
     */
    private HistoryDetailBinding views;
    /**
     * Captured in onCreateOptionsMenu, which can run before or after the order is bound, hence the
     * null check in bindOrder.
     */
    private MenuItem deleteMenuItem;

    /**
     * Null until either the arguments or the presenter supply it; all bind methods require it to
     * be set.
     */
    private Order order;
    /**
     * Filled from the arguments or, when a full order was passed, from order.getId() in
     * initPresenters, so it is known before any deletion.
     */
    private String orderId;

    /**
     * The dialogs are kept in fields so their own button handlers can dismiss them.
     */
    private AlertDialog deleteDialog;
    private AlertDialog customerServiceDialog;
    /**
     * Ratings returned by the rating screen, keyed by criterion id; in bindRatings they take
     * precedence over the values that came with the order.
     */
    private Map<String, CriteriaRating> ratingsByCriteria = new HashMap<>();

    private HistoryDetailPresenter presenter;
    private FavoriteDriverPresenter favoriteDriverPresenter;
    private DriverInfoPresenter driverInfoPresenter;
    /**
     * The host activity when it implements OrderListener, otherwise null; bindOrder notifies it
     * only when set.
     */
    private OrderListener orderListener;
    /**
     * Set by showProgress and dismissed by hideProgress, so hideProgress must only follow
     * showProgress.
     */
    private ProgressDialog progressDialog;

    /**
     * Asks the user for a favorite name in a dialog that receives the driver name, then hands the
     * order and the picked title to favoriteDriverPresenter.addFavorite.
     */
    private View.OnClickListener addFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogHelper.showSetFavoriteDialog(getContext(), order.getDriverName(), new DialogHelper.DialogConfirmedCallback() {
                @Override
                public void onNamePicked(String title) {
                    favoriteDriverPresenter.addFavorite(order, title);
                }
            });
        }
    };
    /**
     * Removal goes through driverInfoPresenter and is keyed by the order id, not by a driver id.
     */
    private View.OnClickListener removeFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            driverInfoPresenter.removeFavorite(order.getId());
        }
    };
    /**
     * bindRatings stores the OptionRating as the button's tag; the rating screen is started for
     * result with REQUEST_RATE so onActivityResult can merge what comes back.
     */
    private View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OptionRating ratingOptions = (OptionRating) view.getTag();
            startActivityForResult(OrderRatingActivity.createIntent(getActivity(), ratingOptions, order.getId()), REQUEST_RATE);
        }
    };

    /**
     * Adds a Divider whose start padding is level dp; index -1 appends at the end, any other value
     * inserts at that position. Example: addDivider(container, 32, -1) appends a divider indented
     * by 32dp.
     */
    private void addDivider(ViewGroup parent, int level, int index) {
        Divider divider = new Divider(requireContext());
        divider.setPaddingStart(new Dimension.DpValue(level));
        if (index != -1) {
            parent.addView(divider, index);
        } else {
            parent.addView(divider);
        }
    }

    private void loadRatings(Intent data) {
        // Expects a serializable list under the "data" extra; each rating is stored by its id, so
        // a later result for the same criterion replaces the earlier one.
        List<CriteriaRating> ratings = (List<CriteriaRating>) data.getSerializableExtra("data");
        for (CriteriaRating rating : ratings) {
            ratingsByCriteria.put(rating.getId(), rating);
        }
    }

    /**
     * Passing the whole order lets initPresenters bind immediately without a load.
     */
    public static HistoryDetailFragment newInstanceForOrder(Order order) {
        HistoryDetailFragment fragment = new HistoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_ORDER, order);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the id is passed here, so initPresenters asks the presenter to fetch the order.
     */
    public static HistoryDetailFragment newInstanceForOrderId(String orderId) {
        HistoryDetailFragment fragment = new HistoryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ORDER_ID, orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initPresenters() {
        // Requires an attached activity whose application is App; all three presenters share the
        // same backend API instance.
        App app = (App) getActivity().getApplication();
        TaxiBackendApi taxiBackendApi = app.getTaxiBackendApi();
        // The favorite presenter also gets the cached store of favorite drivers, typed through
        // Moshi as List<FavoriteDriver>.
        CachedStore<List<FavoriteDriver>> store = app.getCacheManager().getStore("favorite_drivers.cache", Types.newParameterizedType(List.class, FavoriteDriver.class));

        presenter = new HistoryDetailPresenterImpl(this, taxiBackendApi);
        favoriteDriverPresenter = new FavoriteDriverPresenterImpl(store, this, taxiBackendApi);
        driverInfoPresenter = new DriverInfoPresenterImpl(this, taxiBackendApi);

        // A passed-in order is bound right away; otherwise the load runs and showOrder binds
        // later.
        if (order != null) {
            orderId = order.getId();
            bindOrder();
        } else {
            presenter.loadOrder(orderId);
        }
    }

    private void bindOrder() {
        // The listener is told first, then the delete item is enabled, then the loading and error
        // views give way to the content view before each section is bound.
        if (orderListener != null) {
            orderListener.onOrderLoaded(order);
        }

        // enable the delete option once the order has been received
        if (deleteMenuItem != null) {
            deleteMenuItem.setEnabled(true);
        }

        views.loadingView.setVisibility(View.GONE);
        views.errorView.setVisibility(View.GONE);
        views.contentView.setVisibility(View.VISIBLE);

        this.bindCustomerServiceButton();
        this.bindTitle();
        this.bindHelpButton();
        this.bindAddresses();
        this.bindInvoiceLines();
        this.bindDriver();
        this.bindRatings();
        this.bindRequestInvoiceButton();
    }

    private void bindRequestInvoiceButton() {
        // The invoice button is visible only when the order has a bill option; a click forwards
        // that option and the order id to the presenter.
        if (order.hasBillOption()) {
            views.requestInvoiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestInvoice();
                }
            });
            views.requestInvoiceButton.setVisibility(View.VISIBLE);
        } else {
            views.requestInvoiceButton.setVisibility(View.GONE);
        }
    }

    private void bindCustomerServiceButton() {
        // The click handler is attached only when a customer service phone number exists;
        // otherwise the button is hidden.
        if (!TextUtils.isEmpty(order.getCustomerServicePhone())) {
            views.customerServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callCustomerService();
                }
            });
        } else {
            views.customerServiceButton.setVisibility(View.GONE);
        }
    }

    private void bindAddresses() {
        // if the order contains information about the start address
        if (order.getStartAddress() != null) {
            views.startAddressView.setAddress(order.getStartAddress());
            // The start row shows the appointment time, while the destination row below shows the
            // finished time.
            views.startTimeText.setText(DateFormatter.formatDate(order.getAppointment()));
            views.startAddressContainer.setVisibility(View.VISIBLE);
        } else {
            // hide everything about the start address
            views.startAddressContainer.setVisibility(View.GONE);
        }

        // if the order does not contain any distance info
        if ((order.getDuration() == 0 && order.getDistance() == 0) || order.isCanceled() || order.getDestinationAddress() == null) {
            views.durationContainer.setVisibility(View.GONE);
        } else {
            views.durationContainer.setVisibility(View.VISIBLE);
            views.durationText.setText(getString(R.string.order_duration, String.valueOf(Math.round(order.getDuration()))));
            views.distanceText.setText(getString(R.string.order_distance, String.valueOf(order.getDistance())));
        }

        // if the order contains a destination address
        if (order.getDestinationAddress() != null) {
            views.destinationAddressView.setAddress(order.getDestinationAddress());
            views.destinationTimeText.setText(DateFormatter.formatDate(order.getFinished()));
            views.destinationContainer.setVisibility(View.VISIBLE);
            views.destinationDivider.setVisibility(View.VISIBLE);
        } else {
            // hide everything about the destination address
            views.destinationContainer.setVisibility(View.GONE);
            views.destinationDivider.setVisibility(View.GONE);
        }

        // if the order does not contain any information about the start and destination addresses
        if (order.getStartAddress() == null && order.getDestinationAddress() == null) {
            // hide the whole addresses container
            views.addressesContainer.setVisibility(View.GONE);
        }

        // if the order has been canceled
        if (order.isCanceled()) {
            views.canceledLabel.setVisibility(View.VISIBLE);
        } else {
            views.canceledLabel.setVisibility(View.GONE);
        }
    }

    private void bindDriver() {
        // if there is no driver information
        if (TextUtils.isEmpty(order.getDriverName())) {
            // hide everything driver related
            views.driverContainer.setVisibility(View.GONE);
            views.driverDivider.setVisibility(View.GONE);
        } else {
            // show the driver related information
            views.driverContainer.setVisibility(View.VISIBLE);
            views.driverDivider.setVisibility(View.VISIBLE);

            // if the driver image is not available
            String driverImage = order.getDriverImage();
            // Image fallback: the driver image, else the car image, passed to load along with the
            // icon_profile drawable.
            if (StringExtensions.isNullOrEmpty(driverImage)) {
                // fall back to the car image
                driverImage = order.getCarImage();
            }

            views.driverImageView.load(driverImage , R.drawable.icon_profile);

            views.driverNameText.setText(order.getDriverName());

            // The bullet, padded with spaces, is handed to StringUtils.appendAll with the
            // headquarter name, license plate and car type; if the builder stays empty, the info
            // line is hidden.
            String bullet = " " + getString(R.string.bullet_sign) + " ";

            // create the driver info text
            String headquaterName = order.getHeadquaterName();
            String license = order.getLicensePlate();
            String carType = order.getCarType();

            StringBuilder info = new StringBuilder();
            StringUtils.appendAll(info, bullet, headquaterName, license, carType);

            if (StringUtils.isEmpty(info)) {
                views.driverInfoText.setVisibility(View.GONE);
            } else {
                views.driverInfoText.setText(info.toString());
                views.driverInfoText.setVisibility(View.VISIBLE);
            }

            // With a favorite option, the presenter receives it and an active value marks the
            // button selected with the remove action; an inactive or null value gets the add
            // action. Without the option, the button is hidden.
            if (order.getFavoriteDriverOption() != null) {
                driverInfoPresenter.setOption(order.getFavoriteDriverOption());
                if (order.getFavoriteDriverOption().getValue() != null && order.getFavoriteDriverOption().getValue().isActive()) {
                    views.favoriteButton.setSelected(true);
                    views.favoriteButton.setOnClickListener(removeFavoriteListener);
                } else {
                    views.favoriteButton.setSelected(false);
                    views.favoriteButton.setOnClickListener(addFavoriteListener);
                }
            } else {
                views.favoriteButton.setVisibility(View.GONE);
            }

        }
    }

    private void bindHelpButton() {
        if (order.hasHelpOption()) {
            views.helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHelp();
                }
            });
            views.helpButton.setVisibility(View.VISIBLE);
        } else {
            views.helpButton.setVisibility(View.GONE);
        }
    }

    private void bindInvoiceLines() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The section starts hidden and becomes visible as soon as any of invoice lines, tax
        // lines, a voucher or payment instruments is present.
        views.invoiceSection.setVisibility(View.GONE);

        if (order.getInvoiceLines() != null && !order.getInvoiceLines().isEmpty()) {
            // The invoice divider is shown only when a start address precedes the section.
            if (order.getStartAddress() != null) {
                views.invoiceDivider.setVisibility(View.VISIBLE);
            }

            views.invoiceSection.setVisibility(View.VISIBLE);

            for (InvoiceLineItem invoiceLine : order.getInvoiceLines()) {
                // Rows are inflated against the container for layout parameters but not attached,
                // then added explicitly.
                View convertView = inflater.inflate(R.layout.item_history_detail, views.invoiceLinesContainer, false);

                InvoiceItemViewHolder invoiceHolder = new InvoiceItemViewHolder(convertView);
                invoiceHolder.title.setText(invoiceLine.getTitle());
                invoiceHolder.amount.setText(AmountFormatter.format(order.getCurrency(), invoiceLine.getAmountNet()));

                views.invoiceLinesContainer.addView(convertView);
            }
        }

        if (order.getTaxLines() != null && !order.getTaxLines().isEmpty()) {
            views.invoiceSection.setVisibility(View.VISIBLE);

            for (TaxLineItem tax : order.getTaxLines()) {
                View convertView = inflater.inflate(R.layout.item_history_detail, views.taxLinesContainer, false);

                InvoiceItemViewHolder invoiceHolder = new InvoiceItemViewHolder(convertView);
                // The tax rate is printed without decimals in the default locale, rounding half
                // up: 19.0 gives "19" and 7.5 gives "8".
                invoiceHolder.title.setText(getString(R.string.order_vat, String.format(Locale.getDefault(), "%.0f", tax.getTaxRate())));
                invoiceHolder.amount.setText(AmountFormatter.format(order.getCurrency(), tax.getAmount()));

                views.taxLinesContainer.addView(convertView);
            }
        }

        if (order.getVoucher() != null) {
            views.invoiceSection.setVisibility(View.VISIBLE);
            // With a voucher, the total is shown and the voucher amount is negated so it reads as
            // a deduction: an amount of 5 is formatted as -5.
            views.totalAmountText.setText(AmountFormatter.format(order.getCurrency(), order.getAmountTotal()));
            views.voucherTitleText.setText(order.getVoucher().getTitle());
            views.voucherAmountText.setText(AmountFormatter.format(order.getCurrency(), -order.getVoucher().getAmount()));
        } else {
            // Without a voucher, the total label and amount are hidden along with the voucher
            // texts.
            views.totalLabel.setVisibility(View.GONE);
            views.totalAmountText.setVisibility(View.GONE);
            views.voucherTitleText.setVisibility(View.GONE);
            views.voucherAmountText.setVisibility(View.GONE);
        }

        if (order.getPaymentInstruments() != null && !order.getPaymentInstruments().isEmpty()) {
            views.invoiceSection.setVisibility(View.VISIBLE);

            for (PaymentInstrument paymentInstrument : order.getPaymentInstruments()) {
                View convertView = inflater.inflate(R.layout.item_history_detail_payment_instrument, views.paymentInstrumentsContainer, false);
                PaymentItemViewHolder payHolder = new PaymentItemViewHolder(convertView);

                payHolder.icon.setImageUrl(paymentInstrument.getIcon());
                payHolder.title.setText(paymentInstrument.getTitle());
                payHolder.amount.setText(AmountFormatter.format(order.getCurrency(), paymentInstrument.getAmount()));

                views.paymentInstrumentsContainer.addView(convertView);
            }
        }
    }

    private void bindRatings() {
        // Without a rating option, the section is hidden and nothing else is built.
        if (!order.hasRatingOption()) {
            views.ratingsSection.setVisibility(View.GONE);
            return;
        }
        // The container is cleared first because onActivityResult calls this method again, and
        // rows would otherwise be duplicated.
        views.ratingsContainer.removeAllViews();
        views.ratingsSection.setVisibility(View.VISIBLE);

        OptionRating optionRating = order.getRatingOption();
        List<RatingCriteria> criteriaList = optionRating.getRatingCriteriaList();

        for (int idx = 0; idx < criteriaList.size(); idx++) {
            RatingCriteria ratingCriteria = criteriaList.get(idx);
            // Each row is inflated against ratingsSection for layout parameters but added to
            // ratingsContainer.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_rating_view, views.ratingsSection, false);

            TextView criteriaTextTV = (TextView) (view.findViewById(R.id.tvCriteriaTitle));
            TaxiImageView criteriaIconIcon = (TaxiImageView) view.findViewById(R.id.ivCriteriaIcon);
            SimpleRatingBar ratingBarRB = view.findViewById(R.id.ratingBar);
            Button rateButtonB = view.findViewById(R.id.btRateNow);


            criteriaTextTV.setText(ratingCriteria.getTitle());
            criteriaIconIcon.load(ratingCriteria.getIcon(), R.drawable.icon_star);
            // Every rate button carries the same OptionRating, so any of them opens the rating
            // screen for the whole option.
            rateButtonB.setTag(optionRating);
            rateButtonB.setOnClickListener(rateClickListener);

            CriteriaRating savedRating = ratingsByCriteria.get(ratingCriteria.getId());

            // A locally returned rating overrides the order's value. Zero means unrated and shows
            // the rate button; anything else shows that many stars. Example: an order value of 0
            // and a returned rating of 4 show four stars.
            int ratingStars = savedRating == null ? ratingCriteria.getValue() : savedRating.getRating();

            if (ratingStars != 0) {
                ratingBarRB.setVisibility(View.VISIBLE);
                rateButtonB.setVisibility(View.GONE);
                ratingBarRB.setRating(ratingStars);
            } else {
                ratingBarRB.setVisibility(View.GONE);
                rateButtonB.setVisibility(View.VISIBLE);
            }

            views.ratingsContainer.addView(view);

            // Dividers go only between rows, so n criteria get n - 1 dividers, each indented by
            // 32dp.
            if (idx != criteriaList.size() - 1) {
                addDivider(views.ratingsContainer, 32, -1);
            }
        }
    }

    private void bindTitle() {
        // The title is set only when the host is a BaseActivity2: the appointment date as the
        // title, and the id label plus the support id as the subtitle.
        if (getActivity() instanceof BaseActivity2) {
            BaseActivity2 baseActivity = (BaseActivity2) getActivity();
            if (baseActivity != null) {
                baseActivity.setTitle(DateFormatter.formatTitle(order.getAppointment()));
                baseActivity.setSubtitle(getString(R.string.id) + " " + order.getSupportId());
            }
        }
    }


    @Override
    public void onFavoriteStatusSet() {
        // Only marks the button selected; the click listener is left as it was.
        views.favoriteButton.setSelected(true);
    }

    public void callCustomerService() {
        // The event is tracked before choosing a path: devices with telephony dial the number,
        // others show it in a dialog.
        Analytics.trackEvent("HISTORY", "CUSTOMER_SERVICE");

        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            PhoneCalls.dial(getActivity(), order.getCustomerServicePhone());
        } else {
            showCustomerServiceDialog();
        }
    }

    /**
     * This method builds and shows a dialog with the customer service phone number.
     * This is the procedure used in case no {@link PackageManager#FEATURE_TELEPHONY} was found
     */
    public void showCustomerServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.customer_service);
        builder.setMessage(order.getCustomerServicePhone());
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                customerServiceDialog.dismiss();
            }
        });
        customerServiceDialog = builder.create();
        customerServiceDialog.show();
    }

    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_order);
        builder.setMessage(R.string.delete_order_question);
        builder.setCancelable(true);
        // Confirming dismisses the dialog and asks the presenter to delete the order by id;
        // declining only dismisses.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDialog.dismiss();
                presenter.deleteOrder(order.getId());
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    public void openHelp() {
        // Reached from the help button, which bindHelpButton wires only when hasHelpOption() is
        // true; the help screen opens filtered by the option's filter.
        startActivity(HelpActivity.newIntentForFilter(getActivity(), order.getHelpOption().getFilter()));
    }

    public void requestInvoice() {
        // Reached only from the invoice button, which is wired only when the order has a bill
        // option.
        presenter.requestInvoice(order.getBillOption(), order.getId());
    }


    @Override
    public void onDriverCreated() {
        // After a favorite is created, the button turns selected and its next tap removes the
        // favorite.
        Analytics.trackEventWithLocation("FAVORITES", "DRIVER_CREATED", "IN_HISTORY");
        views.favoriteButton.setSelected(true);
        views.favoriteButton.setOnClickListener(removeFavoriteListener);
    }


    @Override
    public void onDriverDeleted(boolean status) {
        // A false status shows the send error and leaves the button as it was; success clears the
        // selection and restores the add action.
        if (!status) {
            onSendError();
            return;
        }
        Analytics.trackEvent("FAVORITES", "DRIVER_DELETED");
        views.favoriteButton.setSelected(false);
        views.favoriteButton.setOnClickListener(addFavoriteListener);
    }

    @Override
    public void onFavoriteDriversLoaded(List<FavoriteDriver> favoriteDrivers) {
        // do nothing
    }

    @Override
    public void onSendError() {
        // Snackbars are anchored to the content view, which is only shown once an order is bound.
        Snackbar.make(views.contentView, R.string.error_sending_data, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onReceiptSent() {
        Analytics.trackEvent("HISTORY", "SEND_RECEIPT");
        Snackbar.make(views.contentView, R.string.request_invoice_success, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showProgress() {
        // An indeterminate, cancelable progress dialog with no title or message.
        progressDialog = ProgressDialog.show(getActivity(), null, null, true, true);
    }

    @Override
    public void hideProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void showOrder(Order order) {
        // The order is stored before binding because every bind method reads the field.
        this.order = order;
        bindOrder();
    }

    @Override
    public void showLoading() {
        // Hides the error and content views while a load is running.
        views.errorView.setVisibility(View.GONE);
        views.contentView.setVisibility(View.GONE);
        views.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOrderDeleted() {
        Analytics.trackEvent("HISTORY", "ORDER_DELETED");

        // The host activity finishes with RESULT_DELETE and the order id under the "orderID"
        // extra.
        Intent result = new Intent().putExtra("orderID", orderId);
        Activity activity = requireActivity();
        activity.setResult(RESULT_DELETE, result);
        activity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful rating results are merged and the ratings section is rebuilt; the static
        // refreshPending flag on HistoryListFragment is also raised. All other results go to
        // super.
        if (requestCode == REQUEST_RATE && resultCode == android.app.Activity.RESULT_OK) {
            loadRatings(data);
            bindRatings();
            HistoryListFragment.refreshPending = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement OrderListener leaves the listener null instead of failing
        // the attach.
        try {
            orderListener = (OrderListener) getActivity();
        } catch (ClassCastException e) {
            // ignore
            orderListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu that holds the delete item; exactly one of the two arguments is
        // non-null, depending on the factory used.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            order = (Order) getArguments().getSerializable(ARG_ORDER);
            orderId = getArguments().getString(ARG_ORDER_ID);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Enabled only when the order is already known here; otherwise bindOrder enables the item
        // once the order arrives.
        deleteMenuItem = menu.findItem(R.id.menuDelete);
        // the delete option is only enabled if the order is already available (otherwise after it is received)
        deleteMenuItem.setEnabled(order != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_detail, container, false);
        // The binding must exist before initPresenters, because that method may bind the order
        // immediately.
        views = new HistoryDetailBinding(view);
        initPresenters();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views become invalid after this point, and the history presenter, whose callbacks
        // touch the views, is detached.
        presenter.detach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item opens the confirmation dialog; the deletion itself happens only on
        // confirm.
        if (item.getItemId() == R.id.menuDelete) {
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Implemented by a host activity that wants the order each time bindOrder runs.
     */
    interface OrderListener {
        void onOrderLoaded(Order order);
    }
}
