/*
 * Runs the checkout screen: it inflates its layout, wires the tip, round-up, payment-method,
 * cost-centre and pay controls to a CheckoutPresenterImpl, and implements CheckoutContract so the
 * presenter can push price, tips, payment method and input fields back into the views. Pressing
 * pay validates the current form, disables the button, loads the user and then either asks the
 * CheckoutCallback for a cost centre or starts the payment through the presenter with the WebView
 * user agent. The error paths turn the pay button back on, and success is reported to analytics
 * and to the callback. One FormController is kept for each payment method id, and all of their
 * models are handed to the presenter.
 */
package eu.syrelio.customviews.payment.checkout;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.braintreepayments.api.models.PaymentMethodNonce;
import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.FormElementController;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.FormModel;
import com.github.dkharrat.nexusdialog.validations.ValidationError;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.order.InputField;
import eu.syrelio.api.model.order.PaymentInput;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.api.model.payment.process.PaymentProcessPaymentMethods;
import eu.syrelio.common.AmountFormatter;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.common.brandingconfig.BrandingFeature;
import eu.syrelio.common.reporting.CrashReporter;
import eu.syrelio.common.settings.AppSettings;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.customviews.payment.checkout.binding.CheckoutViewHolder;
import eu.syrelio.customviews.payment.tipsbutton.TipsButtonView;
import eu.syrelio.resource.Resource;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.business.SelectedCostCenter;
import eu.syrelio.features.payment.addpaymentmethod.list.BraintreeClientLoader;
import eu.syrelio.features.payment.addpaymentmethod.standard.StandardPaymentField;
import eu.syrelio.features.payment.methodselection.PaymentMethodSelectionActivity;
import eu.syrelio.data.user.UserRepository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import timber.log.Timber;

public class CheckoutView extends LinearLayout implements CheckoutContract {

    /**
     * Created in initViews with this view as its contract, and every control listener delegates to
     * it.
     */
    private CheckoutPresenter presenter;
    private CheckoutViewHolder viewHolder;
    /**
     * Assigned only in showPaymentFields, so the pay click depends on a payment method having been
     * shown first.
     */
    private FormController currentForm;
    private CheckoutCallback checkoutCallback;
    private UserRepository userRepository;
    /**
     * Starts out already disposed so that the first pay click passes the isDisposed check; after
     * that it holds the user-load subscription.
     */
    private Disposable userDisposable = Disposables.disposed();

    /**
     * Keyed by payment method id and never cleared, so getPaymentFieldModel returns models for
     * every method shown so far, not only the current one.
     */
    private final Map<String, FormController> fieldModels = new HashMap<>();

    /**
     * setRoundUp below calls setChecked, which triggers this listener when the checked state
     * changes, so a value pushed by the presenter is passed back to presenter.setRoundUp.
     */
    private CompoundButton.OnCheckedChangeListener roundUpListener = new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            presenter.setRoundUp(isChecked);
        }
    };

    private TipsButtonView.TipsSelectedListener tipsListener = new TipsButtonView.TipsSelectedListener() {
        @Override public void onTipSelected(int tipProcent) {
            // The tip percent goes to analytics as a decimal string, for example 10 becomes "10".
            Analytics.trackEventWithLabel("PAYMENT", "PAYMENT_TIP_CHANGED", String.valueOf(tipProcent));
            presenter.setTip(tipProcent);
        }
    };

    private View.OnClickListener paymentMethodListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            PaymentMethod current = presenter.getSelectedPaymentMethod();
            // With nothing selected, the selection screen gets null instead of an empty list.
            ArrayList<PaymentMethod> preselectedMethods = current == null
                ? null
                : CollectionsKt.arrayListOf(current);
            Intent intent = PaymentMethodSelectionActivity.createIntent(
                getContext(),
                presenter.getAllPaymentMethods(),
                preselectedMethods,
                false
            );
            getContext().startActivity(intent);
        }
    };

    private View.OnClickListener costCenterListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // Opens the same selection screen, but with the payment methods and coupons and the
            // flag set to true, instead of all methods with the current one preselected.
            getContext().startActivity(PaymentMethodSelectionActivity.createIntent(
                getContext(),
                presenter.getPaymentMethods(),
                presenter.getCoupons(),
                true
            ));
        }
    };

    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            // An invalid form loads nothing and only lists the missing fields.
            if (currentForm.isValidInput()) {
                // A load that is still running leaves userDisposable undisposed, so a second click
                // during it is reported instead of starting a second load.
                if (userDisposable.isDisposed()) {
                    // The button stays disabled until showError, showBackendError or resetPayment
                    // turns it back on.
                    disablePayButton();
                    userDisposable.dispose();
                    CrashReporter.INSTANCE.log("Load user");
                    // Only a Resource.Success result counts as the loaded user.
                    userDisposable = userRepository.getData()
                        .filter(resource -> resource instanceof Resource.Success)
                        .firstElement()
                        .timeout(1L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resource -> {
                            // A business profile that requires a cost centre hands control to the
                            // callback instead of paying right away.
                            if (resource.getData().getBusinessProfile().isCostCenterRequired()) {
                                notifyCostCenterRequired();
                            } else {
                                startPayment();
                            }
                        }, error -> {
                            // This branch also catches the one-second timeout when no successful
                            // user arrives, and showError re-enables the pay button.
                            showError();
                            CrashReporter.INSTANCE.report(error);
                        });
                } else {
                    CrashReporter.INSTANCE.report(new IllegalStateException("Already loading user"));
                }
            } else {
                showMissingFields();
            }
        }
    };

    public CheckoutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Returns Unit because it is passed to StandardPaymentField as a Kotlin function. It
     * subscribes to the callback's cost centre and sets it on the field, and errors are only
     * logged. checkoutCallback is read here without a null check, so it must be set before a
     * cost-centre field calls this.
     */
    private Unit addPaymentMethod(StandardPaymentField standardPaymentField) {
        checkoutCallback.getCostCenter().subscribe(standardPaymentField::setCostCenter, Timber::e);
        return Unit.INSTANCE;
    }

    private void notifyCostCenterRequired() {
        if (checkoutCallback != null) {
            checkoutCallback.onUserNeedsCostCenter();
        }
    }

    private void showMissingFields() {
        StringBuilder missingFields = new StringBuilder();
        // Labels are joined with ", " and the trailing separator is cut: "Name" and "Reference"
        // give "Name, Reference, " and then "Name, Reference". With no errors the string stays
        // empty and the length check skips the cut.
        List<ValidationError> fields = currentForm.validateInput();
        for (ValidationError field : fields) {
            missingFields.append(field.getFieldLabel());
            missingFields.append(", ");
        }
        String missing = missingFields.toString();
        if (missing.length() > 2) {
            missing = missing.substring(0, missing.length() - 2);
        }
        String message = getContext().getString(R.string.payment_error_custom_fields, missing);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the form the first time a provider id is seen and returns the cached one on later
     * calls.
     */
    private FormController getFormModel(String provider) {
        FormController form = fieldModels.get(provider);
        if (form == null) {
            form = new FormController(getContext());
            fieldModels.put(provider, form);
        }
        return form;
    }

    private void initViews() {
        CheckoutView.inflate(getContext(), R.layout.custom_checkout_layout, this);
        viewHolder = new CheckoutViewHolder(this);
        // Clears whatever the layout placed in the container, so only the fields added by
        // showPaymentFields appear in it.
        viewHolder.paymentFieldsContainer.removeAllViews();

        App application = App.getInstance();
        AppSettings appSettings = application.getAppSettings();

        TaxiBackendApi api = application.getTaxiBackendApi();
        userRepository = application.appComponent.repositoryComponent().userRepository();

        // The presenter is built after viewHolder and the repository exist, and the listeners that
        // call into it are attached after that.
        presenter = new CheckoutPresenterImpl(this, api, appSettings);

        viewHolder.tipsButtonView.setTipsButtonValueChangedListener(tipsListener);
        viewHolder.roundUpSwitch.setOnCheckedChangeListener(roundUpListener);
        viewHolder.paymentMethodButton.setOnClickListener(paymentMethodListener);
        viewHolder.costCenterButton.setOnClickListener(costCenterListener);
        viewHolder.payButton.setOnClickListener(payListener);
    }

    public void startPayment() {
        // The default WebView user agent string is what the presenter receives for the payment.
        String userAgent = WebSettings.getDefaultUserAgent(getContext());
        presenter.startPayment(userAgent);
    }

    public void refresh() {
        presenter.refresh();
    }

    /** Pays once the user's confirmation (for a cost centre) is in. */
    public void continuePayment() {
        startPayment();
    }

    /** After a failed or refused payment the user may pay again. */
    public void resetPayment() {
        enablePayButton();
    }

    @Override
    public void showBackendError(BackendError e) {
        AlertDialogs.showBackendError(getContext(), e);
        enablePayButton();
    }

    @Override
    public void showError() {
        ActivityObservables.showGenericError(getContext());
        enablePayButton();
    }

    @Override
    public Single<Pair<String, PaymentMethodNonce>> loadBraintree(MarkerProvider markerProvider) {
        // Logs only whether a client id is present, true or false, never the id itself.
        Timber.d("Loading Braintree with a clientId: %s", !TextUtils.isEmpty(markerProvider.getClientId()));
        // The cast needs the view to be hosted in an AppCompatActivity; the loader's result is
        // delivered on the main thread.
        return BraintreeClientLoader.load((AppCompatActivity) getContext(), markerProvider)
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void setTitle(String title) {
        viewHolder.titleView.setText(title);
    }

    @Override
    public void updatePayButton(double total, boolean showAmount, String currencyTo) {
        String priceText = "";
        // When the amount is hidden, the button string's placeholder receives an empty string.
        if (showAmount) {
            priceText = AmountFormatter.format(currencyTo, total);
        }
        viewHolder.payButton.setText(getContext().getString(R.string.payment_pay_button_action, priceText));
    }

    @Override
    public void showPaymentMethod(PaymentMethod paymentMethod) {
        // A null method clears the name and hides the icon.
        if (paymentMethod == null) {
            viewHolder.paymentMethodNameView.setText(null);
            viewHolder.paymentMethodIconView.setVisibility(View.GONE);
        } else {
            viewHolder.paymentMethodNameView.setText(paymentMethod.getTitle());
            String iconName = paymentMethod.getIcon();
            // A method without an icon name falls back to the generic "icon-payment" icon.
            if (TextUtils.isEmpty(iconName)) {
                iconName = "icon-payment";
            }
            if (!TextUtils.isEmpty(iconName)) {
                viewHolder.paymentMethodIconView.setIcon(iconName);
                viewHolder.paymentMethodIconView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void setRoundUpVisible(boolean visible) {
        viewHolder.roundUpSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Map<String, FormModel> getPaymentFieldModel() {
        // Builds a new map with the same provider keys, each one mapped to its controller's
        // FormModel.
        return MapsKt.mapValues(fieldModels, entry -> entry.getValue().getModel());
    }

    @Override
    public void showTips(List<Integer> tipData, int defaultTipProcent) {
        viewHolder.tipsButtonView.setVisibility(View.VISIBLE);
        viewHolder.tipsButtonView.setTipsData(tipData);
        viewHolder.tipsButtonView.setDefaultValue(defaultTipProcent);
    }

    @Override
    public void handlePaymentSuccess() {
        Analytics.trackEvent("PAYMENT", "PAYMENT_SUCCESS");
        Analytics.trackPayWithApp(BrandingConfig.getInstance().isFeatureEnabled(BrandingFeature.PAY_WITH_APP));
        if (checkoutCallback != null) {
            checkoutCallback.onPaymentSucceeded();
        }
    }

    @Override
    public void hideTips() {
        viewHolder.tipsButtonView.setVisibility(View.GONE);
    }

    @Override
    public void showPaymentFields(PaymentMethod paymentMethod) {
        PaymentInput input = paymentMethod.getPaymentInput();
        Context context = getContext();
        // Old field views are removed before the views for the new method are created.
        viewHolder.paymentFieldsContainer.removeAllViews();
        currentForm = getFormModel(paymentMethod.getId());
        // The cached form is reused, so its old sections are dropped first; otherwise each call
        // would add another section.
        currentForm.getSections().clear();
        FormSectionController group = new FormSectionController(context);
        // A method without payment input gets an empty list, which leads to the container being
        // hidden below.
        List<InputField> inputFields = input == null ? new ArrayList<>() : input.getFieldList();
        for (InputField field : inputFields) {
            String name = field.getTitle();
            String hint = field.getDescription();
            String value = field.getValue();
            boolean required = field.isMandatory();
            FormElementController element;
            // Cost-centre fields use StandardPaymentField wired to addPaymentMethod; all other
            // fields are plain text inputs with a preset value and a mandatory flag.
            if (field.isCostCenter()) {
                element = new StandardPaymentField(context, name, hint, this::addPaymentMethod);
            } else {
                element = new EditTextController(context, name, hint, value, required);
            }
            group.addElement(element);
        }
        currentForm.addSection(group);
        currentForm.recreateViews(viewHolder.paymentFieldsContainer);
        // The container is hidden only when the method has no fields at all.
        if (inputFields.isEmpty()) {
            viewHolder.paymentFieldsContainer.setVisibility(View.GONE);
        } else {
            viewHolder.paymentFieldsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCostCenterButton() {
        viewHolder.costCenterButton.setVisibility(View.GONE);
    }

    @Override
    public void disablePayButton() {
        viewHolder.payButton.setEnabled(false);
    }

    @Override
    public void setPriceText(String currencyTo, double total, double subtotal, double tip) {
        String priceText = AmountFormatter.formatWithOptions(currencyTo, total, true);
        viewHolder.priceView.setText(priceText);
        // A tip of zero or less picks the string without a tip. Both amounts are always passed: a
        // subtotal of 20 and a tip of 2 use the with-tip string with the formatted 20 and 2, while
        // a tip of 0 uses the without-tip string.
        int stringRes = tip <= 0
            ? R.string.payment_price_text_withoutTip
            : R.string.payment_price_text_withTip;
        String subtotalText = AmountFormatter.format(currencyTo, subtotal);
        String tipText = AmountFormatter.format(currencyTo, tip);
        String paymentText = getContext().getString(stringRes, subtotalText, tipText);
        viewHolder.priceDetailsView.setText(paymentText);
    }

    @Override
    public void enablePayButton() {
        viewHolder.payButton.setEnabled(true);
    }

    @Override
    public void showCostCenterButton(double total, String currencyTo) {
        // The cost-centre button is shown together with the formatted total.
        viewHolder.costCenterButton.setVisibility(View.VISIBLE);
        String costCenterText = AmountFormatter.format(currencyTo, total);
        viewHolder.costCenterAmountView.setText(costCenterText);
        viewHolder.costCenterAmountView.setVisibility(View.VISIBLE);
    }

    /**
     * May be left null; notifyCostCenterRequired and handlePaymentSuccess check for null, but
     * addPaymentMethod does not.
     */
    public void setCheckoutCallback(CheckoutCallback checkoutCallback) {
        this.checkoutCallback = checkoutCallback;

    }

    public void setPaymentProcessData(PaymentProcess paymentProcess) {
        // The payment process is passed to the presenter unchanged.
        presenter.setPaymentProcess(paymentProcess);
    }

    public void setPaymentProcessPaymentMethods(PaymentProcessPaymentMethods paymentProcessPaymentMethods) {
        presenter.setPaymentProcessPaymentMethods(paymentProcessPaymentMethods);
    }

    @Override
    public void setRoundUp(boolean roundUp) {
        Analytics.trackEventWithLabel("PAYMENT", "PAYMENT_ROUND_UP_CHANGED", String.valueOf(roundUp));
        // The analytics event is sent on every call, even when the switch already has this value.
        viewHolder.roundUpSwitch.setChecked(roundUp);
    }

    public interface CheckoutCallback {

        void onPaymentSucceeded();

        void onUserNeedsCostCenter();

        /**
         * Read by addPaymentMethod each time a cost-centre field asks for its value.
         */
        Single<SelectedCostCenter> getCostCenter();
    }
}
