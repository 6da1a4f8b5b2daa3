/*
 * Screen for entering a voucher code by typing it or scanning a barcode, then posting it through a
 * CouponPresenter. onCreateView reads the payment method type from the arguments and calls
 * initPresenters, which starts the camera scanner if permission is already held. It then asks the
 * scanner for an input view for the first mandatory field, first loading the type list and picking
 * a voucher type when none was passed. Typed, saved or scanned text all go through submitCoupon,
 * which disables saving until the presenter reports back. After onPaymentMethodAdded, a
 * non-cancelable dialog's OK finishes the activity with RESULT_OK and may launch a follow-up
 * intent.
 */
package eu.syrelio.features.payment.addpaymentmethod.coupon.input;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.order.InputField;
import eu.syrelio.api.model.payment.PaymentMethodPostResult;
import eu.syrelio.api.model.payment.PaymentMethodType;
import eu.syrelio.api.model.payment.PaymentMethodTypesResult;
import eu.syrelio.api.model.payment.SettlementType;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.inputfields.views.BarcodeListener;
import eu.syrelio.features.inputfields.views.BarcodeScanner;
import eu.syrelio.features.inputfields.views.BarcodeScannerImpl;
import eu.syrelio.features.login.signin.RegisterSignInActivity;
import eu.syrelio.features.payment.addpaymentmethod.coupon.input.viewholder.CouponViewHolder;
import eu.syrelio.features.payment.addpaymentmethod.list.NewPaymentMethodDialogFragment;
import eu.syrelio.features.payment.addpaymentmethod.list.PaymentMethodListPresenter;
import eu.syrelio.features.payment.addpaymentmethod.list.PaymentMethodListPresenterImpl;
import eu.syrelio.features.payment.addpaymentmethod.list.PaymentMethodListView;

import util.ui.text.SimpleTextWatcher;

import java.util.Arrays;
import java.util.List;

/**
 * fragment for payment method coupon input
 *
 */
public class NewCouponFragment extends Fragment implements CouponView, BarcodeListener, ActivityCompat.OnRequestPermissionsResultCallback, PaymentMethodListView {

    /**
     * Assigned in onInputFieldReady, so it is null until that callback; the Done handler and the
     * save menu item both read its text.
     */
    private EditText couponEditText;

    /**
     * The field definition sent to postCoupon together with the entered text; set in
     * onInputFieldReady.
     */
    private InputField inputField;
    private CouponPresenter presenter;
    private BarcodeScanner scanner;
    /**
     * Taken from the "type" argument; when that is null, onPaymentMethodTypes fills it with the
     * first voucher type from the backend list.
     */
    private PaymentMethodType paymentMethodType;
    private CouponViewHolder viewHolder;
    private DecoratedBarcodeView barcodeView;
    /**
     * Found in onCreateOptionsMenu and null until the menu exists, which is why setSaveEnabled and
     * the text watcher check it first.
     */
    private MenuItem saveItem;
    private PaymentMethodListPresenter listPresenter;

    /**
     * Gates handleScanResult because decodeContinuous keeps delivering results: it is set false
     * when a scan is submitted and set true again only in onCouponLoaded.
     */
    private boolean scanEnabled = true;

    /**
     * OK handler for the success dialog: reports RESULT_OK, finishes the activity, then starts the
     * launchOnSuccess intent from the arguments if one was given.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Activity activity = requireActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            final Intent launchOnSuccess = getArguments().getParcelable("launchOnSuccess");
            if (launchOnSuccess!=null)
                activity.startActivity(launchOnSuccess);
        }
    };

    /**
     * Submits only on the keyboard's Done action with non-empty text; returning false in every
     * other case leaves the key to default editor handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (couponEditText.getText().length() > 0) {
                    submitCoupon(couponEditText.getText().toString());
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Request code 1 must match the check in onRequestPermissionsResult, or the grant would not
     * start the scanner.
     */
    private final View.OnClickListener permissionClickListener = (view) -> {
        String[] permissions = {
                Manifest.permission.CAMERA,

        };
        requestPermissions(permissions, 1);
    };

    /**
     * Keeps the save item enabled only while the input has text; for example, clearing the field
     * to length 0 disables it.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextUpdated(String s) {
            if (saveItem != null) {
                saveItem.setEnabled(s.length() > 0);
            }
        }
    };

    /**
     * Storing the type and follow-up intent in the arguments Bundle lets them survive fragment
     * recreation; onCreateView and dialogClickListener read them back under the same keys.
     */
    public static NewCouponFragment newInstance(PaymentMethodType paymentMethodType, Intent launchOnSuccess) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", paymentMethodType);
        bundle.putParcelable("launchOnSuccess", launchOnSuccess);

        NewCouponFragment couponFragment = new NewCouponFragment();
        couponFragment.setArguments(bundle);
        return couponFragment;
    }

    /**
     * Returns early when the fragment is detached or a scanned code is still being processed; the
     * accepted code is then submitted and shown in the field on the UI thread.
     */
    private void handleScanResult(String text) {
        if (getActivity() == null) {
            return;
        }

        if (!scanEnabled) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            // ignore further scans until the coupon has been processed
            scanEnabled = false;
            submitCoupon(text);
            couponEditText.setText(text);
        });
    }

    /**
     * Save is disabled before posting so the same code is not sent again while the request runs;
     * onCouponError and onCouponLoaded re-enable it.
     */
    private void submitCoupon(String text) {
        setSaveEnabled(false);
        presenter.postCoupon(paymentMethodType.getID(), inputField, text);
    }

    /**
     * Only the first mandatory field gets an input view; optional fields are skipped.
     */
    private void focusRequiredField() {
        for (InputField inputField : paymentMethodType.getPaymentInput().getFieldList()) {
            if (inputField.isMandatory()) {
                scanner.createInputView(inputField);
                break;
            }
        }
    }

    private void setSaveEnabled(boolean b) {
        if (saveItem != null) {
            saveItem.setEnabled(b);
        }
    }

    /**
     * Must run after viewHolder is set, because it wires the permission button that
     * checkCameraPermission may show; onCreateView calls it right after building the holder.
     */
    private void initPresenters() {
        final TaxiBackendApi api = ((App) getActivity().getApplication()).getBackendApi();
        presenter = new CouponPresenterImpl(this, api);

        scanner = new BarcodeScannerImpl(this, getContext());

        listPresenter = new PaymentMethodListPresenterImpl(this, api);

        viewHolder.permissionButton.setOnClickListener(permissionClickListener);
        checkCameraPermission();

        // With no type in the arguments, the voucher type is fetched first, and
        // onPaymentMethodTypes continues with focusRequiredField.
        if (paymentMethodType == null) {
            listPresenter.loadPaymentMethodTypes();
        } else {
            focusRequiredField();
        }
    }
    /**
     * Decoding is limited to six barcode formats; decodeContinuous reports every hit to
     * onBarcodeResult, and the permission button is hidden once the preview is visible.
     */
    private void startScanner() {
        final List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_39, BarcodeFormat.ITF, BarcodeFormat.CODE_128, BarcodeFormat.PDF_417);

        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.setVisibility(View.VISIBLE);
        barcodeView.decodeContinuous(this::onBarcodeResult);
        viewHolder.permissionButton.setVisibility(View.GONE);
    }

    /**
     * Without camera permission the preview stays hidden and the permission button is shown so the
     * user can request access through permissionClickListener.
     */
    private void checkCameraPermission() {
        final boolean hasPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (hasPermission) {
            startScanner();
        } else {
            viewHolder.permissionButton.setVisibility(View.VISIBLE);
        }
    }

    public void onBarcodeResult(BarcodeResult result) {
        handleScanResult(result.getText());
    }

    @Override
    public void onPaymentMethodsLoading() {
    }

    @Override
    public void onPaymentMethodsEmpty() {
    }

    @Override
    public void onPaymentMethodTypes(PaymentMethodTypesResult ptr) {
        // The first type flagged as a voucher wins; if no type is a voucher, paymentMethodType
        // stays null and no input view is created.
        for (PaymentMethodType type : ptr.getPaymentMethodTypes()) {
            if (type.isVoucher()) {
                paymentMethodType = type;
                focusRequiredField();
                break;
            }
        }
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethodType type) {
        // do nothing
    }

    @Override
    public void onSettlementTypes(List<SettlementType> list) {
        // no op
    }

    /**
     * Opens the payment sign-in flow and closes this screen, so the user returns through sign-in
     * rather than back to this form.
     */
    @Override
    public void onSignInRequired() {
        startActivity(RegisterSignInActivity.createPaymentIntent(getContext()));
        getActivity().finish();
    }

    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingFinished() {

    }

    /**
     * The generated view is cast to EditText and added to the input container with Done submission
     * and the save-enabling watcher; an empty field description falls back to the default hint.
     */
    @Override
    public void onInputFieldReady(InputField inputField, View view) {
        this.inputField = inputField;
        couponEditText = (EditText)view;
        if (TextUtils.isEmpty(inputField.getDescription())) {
            // use default hint
            couponEditText.setHint(R.string.payment_coupon_default_hint);
        }
        couponEditText.requestFocus();
        couponEditText.setOnEditorActionListener(editorActionListener);
        viewHolder.inputContainer.addView(couponEditText);
        couponEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Save is re-enabled so the user can correct and resend; the backend error text is shown only
     * while the fragment still has a view.
     */
    @Override
    public void onCouponError(BackendError e) {
        setSaveEnabled(true);

        Analytics.trackEvent("VOUCHER", "VOUCHER_INVALID");

        if (getView() != null) {
            Snackbar.make(getView(), e.getErrorText(), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCouponLoaded() {
        // Hides the progress indicator and reopens both scanning and saving for the next code.
        ActivityObservables.hideProgress(getContext());
        scanEnabled = true;
        setSaveEnabled(true);
    }

    // add PaymentMethod:

    @Override
    public void onPaymentMethodAdded(PaymentMethodPostResult paymentMethodPostResult) {
        // The result dialog is non-cancelable, so the user can leave only through OK, which runs
        // dialogClickListener.
        Analytics.trackEvent("VOUCHER", "VOUCHER_ADDED");
        NewPaymentMethodDialogFragment dialogFragment
                = NewPaymentMethodDialogFragment.newInstance(paymentMethodPostResult, paymentMethodType);
        dialogFragment.setConfirmListener(dialogClickListener);
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager(), "dialog_result");
    }

    @Override
    public void onPaymentMethodPosted(PaymentMethodPostResult paymentMethodPostResult) {
    }

    @Override
    public void onPostError(BackendError e) {
        // ignore
    }

    // Lifecycle:

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called at all, which is where saveItem is obtained.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new_coupon, menu);
        // Stored so the text watcher and setSaveEnabled can toggle the save item later.
        saveItem = menu.findItem(R.id.menuSave);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation, before initPresenters decides whether the type list must be
        // loaded.
        paymentMethodType = (PaymentMethodType) getArguments().getSerializable("type");



        View v = inflater.inflate(R.layout.fragment_new_coupon, container, false);

        viewHolder = new CouponViewHolder(v);
        barcodeView = v.findViewById(R.id.vgScanner);

        initPresenters();

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save sends the current text through the same path as the keyboard's Done action.
        if (item.getItemId() == R.id.menuSave) {
            submitCoupon(couponEditText.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the scanner view with the fragment releases the camera while the screen is not
        // in the foreground; onResume restarts it.
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1 from permissionClickListener is handled; a grant starts the scanner and
        // hides the denied notice, while an empty or denied result shows it.
        if (requestCode == 1) {
            final boolean grantedPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (grantedPermission) {
                startScanner();
                viewHolder.permissionDeniedView.setVisibility(View.GONE);
            } else {
                viewHolder.permissionDeniedView.setVisibility(View.VISIBLE);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }
}
