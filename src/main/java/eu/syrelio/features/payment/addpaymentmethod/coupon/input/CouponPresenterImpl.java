/*
 * Builds a payment request with a single field and posts it on the io scheduler, reporting back on
 * the main thread.
 */
package eu.syrelio.features.payment.addpaymentmethod.coupon.input;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.InputFieldValue;
import eu.syrelio.api.model.PaymentRequestInput;
import eu.syrelio.api.model.order.InputField;
import eu.syrelio.api.model.request.PaymentMethodRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

/**
 * Adds a voucher as a payment method: the code goes to the backend as the value of the type's
 * input field.
 */
public class CouponPresenterImpl implements CouponPresenter {

    private final CouponView view;
    private final TaxiBackendApi api;

    public CouponPresenterImpl(CouponView view, TaxiBackendApi api) {
        this.view = view;
        this.api = api;
    }

    @Override
    public void postCoupon(String paymentMethodTypeId, InputField inputField, String code) {
        PaymentRequestInput input = new PaymentRequestInput();
        // The code is sent trimmed of surrounding whitespace under the input field's id; a null
        // code throws before any request is made.
        input.setFieldList(Collections.singletonList(new InputFieldValue(inputField.getId(), code.trim())));

        PaymentMethodRequest request = new PaymentMethodRequest();
        request.setPaymentMethodTypeID(paymentMethodTypeId);
        request.setPaymentInput(input);

        api.addPaymentMethod(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // onCouponLoaded comes first on both paths, so the view can end its loading
                    // state before it handles the result or the error.
                    view.onCouponLoaded();
                    view.onPaymentMethodAdded(result);
                }, error -> {
                    view.onCouponLoaded();
                    // Only a RetrofitException carries a backend error; any other failure passes
                    // null.
                    view.onCouponError(error instanceof RetrofitException ? ((RetrofitException) error).getBackendError() : null);
                });
    }
}
