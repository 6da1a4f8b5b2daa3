/*
 * setPaymentProcess must come first: refresh and updatePrice do nothing while no process is set.
 * startPayment takes the process id from AppSettings, not from that process. Each change to the
 * tip, round-up, picks or methods recomputes the price and pushes the total, subtotal, tip and
 * remaining amount to the view. startPayment splits the total into voucher parts plus one part for
 * the picked method, fetching Braintree data first for Braintree methods. It then sends the
 * payment on the io scheduler and stores the result in AppSettings before telling the view.
 */
package eu.syrelio.customviews.payment.checkout;

import com.github.dkharrat.nexusdialog.FormModel;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.InputFieldValue;
import eu.syrelio.api.model.order.InputField;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.process.BrowserInfo;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.api.model.payment.process.PaymentProcessPaymentMethods;
import eu.syrelio.api.model.payment.process.PaymentRequest;
import eu.syrelio.api.model.payment.process.PaymentRequestPaymentMethod;
import eu.syrelio.api.model.payment.process.PaymentResult;
import eu.syrelio.common.settings.AppSettings;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The checkout of a payment process: the fare, the tip (a percentage of the fare) and the
 * round-up make the total; the picked vouchers pay first, the picked method pays the rest with
 * the values of its input fields. The picks are kept in the AppSettings, where the method
 * selection screen puts them.
 */
public class CheckoutPresenterImpl implements CheckoutPresenter {

    private final CheckoutContract view;
    private final TaxiBackendApi api;
    private final AppSettings appSettings;
    /**
     * Null until setPaymentProcess; fare() treats a null process as 0, and refresh and updatePrice
     * return early.
     */
    private PaymentProcess process;
    private List<PaymentMethod> methods = Collections.emptyList();
    private List<PaymentMethod> vouchers = Collections.emptyList();
    /**
     * The method shown as picked. refresh compares its id with the new pick to decide whether the
     * input fields are rebuilt.
     */
    private PaymentMethod selected;
    private int tipPercent;
    private boolean roundUp;

    public CheckoutPresenterImpl(CheckoutContract view, TaxiBackendApi api, AppSettings appSettings) {
        this.view = view;
        this.api = api;
        this.appSettings = appSettings;
    }

    @Override
    public void setPaymentProcess(PaymentProcess process) {
        this.process = process;
        view.setTitle(process.getTitle());
        if (process.getSettings() != null) {
            tipPercent = process.getSettings().getTipPercent();
            roundUp = process.getSettings().isRoundUp();
            // Replaces any earlier pick with the method stored in the process; refresh later looks
            // that method up by id.
            appSettings.setSelectedPaymentMethodId(process.getSettings().getPaymentMethodID());
        }
        // Voucher picks are cleared each time a process is set.
        appSettings.setSelectedCouponIds(Collections.emptySet());
        if (process.isShowPaymentSettings() && process.getSettings() != null) {
            view.showTips(process.getSettings().getTipValues(), tipPercent);
            view.setRoundUpVisible(true);
            view.setRoundUp(roundUp);
        } else {
            // When the settings are not shown, neither tip nor round-up applies, even if the
            // process stores them.
            tipPercent = 0;
            roundUp = false;
            view.hideTips();
            view.setRoundUpVisible(false);
        }
        updatePrice();
    }

    @Override
    public void setPaymentProcessPaymentMethods(PaymentProcessPaymentMethods paymentMethods) {
        // Null lists become empty lists, so refresh and the loops over them need no null checks.
        methods = paymentMethods.getPaymentMethods() == null ? Collections.emptyList() : paymentMethods.getPaymentMethods();
        vouchers = paymentMethods.getCoupons() == null ? Collections.emptyList() : paymentMethods.getCoupons();
        refresh();
    }

    /** Shows the picks kept in the settings; an unknown or missing pick falls back to the first method. */
    @Override
    public void refresh() {
        // Does nothing until a process is set, because the currency and the price come from it.
        if (process == null)
            return;
        PaymentMethod pick = null;
        // If several methods share the stored id, the last one wins.
        for (PaymentMethod method : methods) {
            if (method.getId().equals(appSettings.getSelectedPaymentMethodId()))
                pick = method;
        }
        if (pick == null && !methods.isEmpty())
            pick = methods.get(0);
        // The input fields are rebuilt only when the pick's id changes, so values typed into a
        // kept method survive a refresh.
        if (pick != null && (selected == null || !selected.getId().equals(pick.getId())))
            view.showPaymentFields(pick);
        selected = pick;
        view.showPaymentMethod(selected);
        if (vouchers.isEmpty())
            view.hideCostCenterButton();
        else
            view.showCostCenterButton(voucherAmount(), process.getCurrency());
        updatePrice();
    }

    @Override
    public void setRoundUp(boolean roundUp) {
        this.roundUp = roundUp;
        updatePrice();
    }

    @Override
    public void setTip(int tipPercent) {
        this.tipPercent = tipPercent;
        updatePrice();
    }

    /**
     * Rounds to cents with Math.round, where halves go up: 10.125 becomes 1012.5, then 1013, then
     * 10.13.
     */
    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private double fare() {
        return process == null ? 0 : process.getFullAmount();
    }

    /** The fare with the tip, rounded up to a whole amount when asked. */
    double total() {
        // Dividing by 100.0 keeps the percent fractional. For example, a fare of 23.40 with a 10 %
        // tip gives 25.74 after round2; with round-up, ceil makes it 26.0.
        double total = round2(fare() * (1 + tipPercent / 100.0));
        return roundUp ? Math.ceil(total) : total;
    }

    /**
     * The sum of the picked vouchers' amounts, rounded to cents; 0 when no voucher is picked.
     */
    private double voucherAmount() {
        double sum = 0;
        for (PaymentMethod voucher : getCoupons())
            sum += voucher.getAmount();
        return round2(sum);
    }

    private void updatePrice() {
        if (process == null)
            return;
        double total = total();
        // The tip shown is total minus fare, so it includes the round-up: 26.0 − 23.40 = 2.60.
        view.setPriceText(process.getCurrency(), total, fare(), round2(total - fare()));
        // The pay button shows what the vouchers leave to pay, never less than zero: vouchers
        // worth 30 against a total of 26.0 give 0.
        view.updatePayButton(Math.max(0, round2(total - voucherAmount())), true, process.getCurrency());
    }

    @Override
    public PaymentMethod getSelectedPaymentMethod() {
        return selected;
    }

    @Override
    public List<PaymentMethod> getAllPaymentMethods() {
        return methods;
    }

    /** The vouchers the process can be paid with. */
    @Override
    public List<PaymentMethod> getPaymentMethods() {
        return vouchers;
    }

    /** The vouchers picked to pay with. */
    @Override
    public List<PaymentMethod> getCoupons() {
        // Follows the order of the vouchers, not of the stored ids; stored ids that match no
        // voucher are dropped.
        List<PaymentMethod> picked = new ArrayList<>();
        for (PaymentMethod voucher : vouchers) {
            if (appSettings.getSelectedCouponIds().contains(voucher.getId()))
                picked.add(voucher);
        }
        return picked;
    }

    @Override
    public void startPayment(String userAgent) {
        // Read from AppSettings rather than from the process set in setPaymentProcess.
        String processId = appSettings.getPaymentProcessId();
        double total = total();
        double rest = total;
        List<PaymentRequestPaymentMethod> parts = new ArrayList<>();
        for (PaymentMethod voucher : getCoupons()) {
            // Each voucher pays at most what is still open: a total of 26.0 with vouchers of 20
            // and 10 gives parts of 20 and 6, leaving 0.
            double amount = round2(Math.min(voucher.getAmount(), rest));
            // A voucher that has nothing left to pay gets no part in the request.
            if (amount > 0)
                parts.add(new PaymentRequestPaymentMethod(voucher.getId(), amount, null, null, null));
            rest = round2(rest - amount);
        }
        final double methodAmount = rest;
        final List<PaymentRequestPaymentMethod> voucherParts = parts;

        Single<List<PaymentRequestPaymentMethod>> methodParts;
        // No method part is added when no method is picked or the vouchers cover everything; the
        // request then holds the voucher parts alone.
        if (selected == null || methodAmount <= 0) {
            methodParts = Single.just(voucherParts);
        } else if ("BRAINTREE".equalsIgnoreCase(selected.getType())) {
            // The lambda passed as the MarkerProvider returns this client id of the picked method.
            final String clientId = selected.getClientId();
            methodParts = view.loadBraintree(() -> clientId).map(braintree -> withPart(voucherParts,
                    new PaymentRequestPaymentMethod(selected.getId(), methodAmount, braintree.getSecond().getNonce(), fieldValues(), braintree.getFirst())));
        } else {
            methodParts = Single.just(withPart(voucherParts,
                    new PaymentRequestPaymentMethod(selected.getId(), methodAmount, null, fieldValues(), null)));
        }

        // The request carries the tip as total minus fare, plus the total itself. The pay call
        // runs on the io scheduler, and its result is handled on the main thread.
        methodParts.flatMap(paymentParts -> api.pay(processId, new PaymentRequest(processId, round2(total - fare()), total,
                        paymentParts, new BrowserInfo(userAgent)))
                        .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPaid, error -> {
                    // A RetrofitException that carries a backend error shows that error. Every
                    // other failure, including a failed Braintree step, shows the generic error.
                    if (error instanceof RetrofitException && ((RetrofitException) error).getBackendError() != null)
                        view.showBackendError(((RetrofitException) error).getBackendError());
                    else
                        view.showError();
                });
    }

    /**
     * Copies the list so that the voucher parts list stays unchanged.
     */
    private static List<PaymentRequestPaymentMethod> withPart(List<PaymentRequestPaymentMethod> parts, PaymentRequestPaymentMethod part) {
        List<PaymentRequestPaymentMethod> all = new ArrayList<>(parts);
        all.add(part);
        return all;
    }

    /** The values typed into the picked method's fields, by field id. */
    private List<InputFieldValue> fieldValues() {
        // Returns null, not an empty list, when the picked method has no input.
        if (selected.getPaymentInput() == null)
            return null;
        FormModel model = view.getPaymentFieldModel().get(selected.getId());
        List<InputFieldValue> values = new ArrayList<>();
        for (InputField field : selected.getPaymentInput().getFieldList()) {
            // Each value is read from the form by the field's title and sent under the field's id;
            // fields whose value is null are skipped.
            Object value = model == null ? null : model.getValue(field.getTitle());
            if (value != null)
                values.add(new InputFieldValue(field.getId(), value.toString()));
        }
        return values;
    }

    private void onPaid(PaymentResult result) {
        // Stored before the view is told, so the result is already in AppSettings when
        // handlePaymentSuccess runs.
        appSettings.setPaymentResult(result);
        view.handlePaymentSuccess();
    }
}
