/*
 * Hosts the payment screen. onCreate builds a PayingPresenterImpl, starts it and asks it to
 * reload, and the activity then acts as its PayingView, switching between code input, checkout,
 * transaction details and result views as the presenter calls back. Taps on buttons and views are
 * forwarded to the presenter. Side flows come back through shared fields: cost center selection
 * completes costCenterEmitter in onActivityResult, and a web view action keeps actionFragment
 * until a result with the matching URI arrives. A sign-in request sets pendingReload so that
 * onResume reloads once. A non-interactive background map is centred on the device location, or on
 * the branding default location.
 */
package eu.syrelio.features.payment.paying;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import at.austrosoft.t4me.MB_TCA_Amsterdam.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.syrelio.App;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.Order;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.api.model.payment.process.PaymentProcessAction;
import eu.syrelio.api.model.payment.process.PaymentProcessPaymentMethods;
import eu.syrelio.api.model.payment.process.PaymentProcessState;
import eu.syrelio.api.model.payment.process.RestAmount;
import eu.syrelio.common.base.BaseActivity2;
import eu.syrelio.common.brandingconfig.BrandingColors;
import eu.syrelio.common.brandingconfig.BrandingConfig;
import eu.syrelio.common.settings.AppSettings;
import eu.syrelio.common.extensions.StringExtensions;
import eu.syrelio.customviews.dialogs.ActivityObservables;
import eu.syrelio.customviews.dialogs.AlertDialogs;
import eu.syrelio.customviews.payment.checkout.CheckoutView;
import eu.syrelio.customviews.payment.codeinput.CodeInputLayout;
import eu.syrelio.data.payment.PaymentMethodsLoader;
import eu.syrelio.features.analytics.Analytics;
import eu.syrelio.features.business.CostCenterSelectionActivity;
import eu.syrelio.features.business.SelectedCostCenter;
import eu.syrelio.features.biometricprompt.BiometricAuthenticator;
import eu.syrelio.features.location.LocationProvider;
import eu.syrelio.features.login.password.set.PasswordSettings;
import eu.syrelio.features.login.signin.RegisterSignInActivity;
import eu.syrelio.features.map.DisplayMapView;
import eu.syrelio.features.map.geo.GeoPoint;
import eu.syrelio.features.map.geo.MapCameraUpdate;
import eu.syrelio.features.map.geo.MapZoomLevel;
import eu.syrelio.features.maps.MapsActivity;
import eu.syrelio.features.payment.actions.ActionFragment;
import eu.syrelio.features.payment.actions.ActionResult;
import eu.syrelio.features.payment.actions.ActionViewModel;
import eu.syrelio.features.payment.actions.OpenUrlFragment;
import eu.syrelio.features.payment.paying.binding.PayingBinding;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.concurrent.CancellationException;

import common.ui.util.KeyboardUtils;
import timber.log.Timber;

public class PayingActivity extends BaseActivity2 implements PayingView {

    /**
     * Emitter of the Single returned by getCostCenter, completed in onActivityResult with the
     * chosen cost center or a CancellationException; each new subscription replaces it.
     */
    private SingleEmitter<SelectedCostCenter> costCenterEmitter;

    /**
     * Starts out disposed, so calling dispose in setupMapLocation or onDestroy does nothing
     * harmful before any real subscription exists.
     */
    private Disposable locationSubscription = Disposables.disposed();
    private PayingPresenter presenter;
    private PaymentMethodsLoader paymentRepository;
    /**
     * Non-null only while a web view action fragment is on screen; onBackPressed routes back
     * presses to it, and the result observer clears it.
     */
    private ActionFragment actionFragment;
    private PayingBinding binding;
    private LoadingIndicator loadingIndicator;
    private PasswordSettings paymentSettings;
    /**
     * Set when the backend requires sign-in; onResume then reloads the presenter once and clears
     * the flag.
     */
    private boolean pendingReload;
    /**
     * True from showCodeInput until the next hideAllViews; cancelPayment checks it to log that the
     * auth code step was cancelled.
     */
    private boolean codeInputShown;

    /**
     * Passes the processed code on to the presenter and hides the keyboard that was used to type
     * it.
     */
    private CodeInputLayout.CodeInputCallback codeInputCallback = new CodeInputLayout.CodeInputCallback() {
        @Override
        public void onProcess(PaymentProcess process) {
            presenter.onCodeProcessed(process);
            KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        }
    };

    private CheckoutView.CheckoutCallback checkoutCallback = new CheckoutView.CheckoutCallback() {
        @Override
        public void onPaymentSucceeded() {
            presenter.onPaymentSucceeded();
        }

        @Override
        public void onUserNeedsCostCenter() {
            // The checkout continues only after biometric authentication succeeds; on failure
            // authenticateBiometrics resets the checkout instead.
            authenticateBiometrics();
        }

        @Override
        public Single<SelectedCostCenter> getCostCenter() {
            Intent intent = CostCenterSelectionActivity.createIntent(PayingActivity.this);
            // The selection screen starts only when the Single is subscribed, and the emitter is
            // stored so that onActivityResult can complete it later.
            return Single.create(emitter -> {
                costCenterEmitter = emitter;
                // request code of the cost center selection, handled in onActivityResult
                startActivityForResult(intent, 13412);
            });
        }
    };

    /**
     * Called from onNewIntent; the presenter retries only while the code input step is showing,
     * and a new intent is ignored in every other state.
     */
    private void retryIfCodeInputVisible() {
        if (binding.codeInput.getVisibility() == View.VISIBLE) {
            presenter.onRetry();
        }
    }

    /**
     * Does nothing if the layout has no map view. The camera is moved only when fine or coarse
     * location permission is granted; without permission the map keeps its starting camera.
     */
    private void setupMapLocation() {
        DisplayMapView mapView = findViewById(R.id.map_view);
        if (mapView != null) {
            mapView.setClickable(false);
            mapView.observeMap().subscribe(displayMap -> {
                int fineLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocationGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (fineLocationGranted == PackageManager.PERMISSION_GRANTED || coarseLocationGranted == PackageManager.PERMISSION_GRANTED) {
                    // The location dot and button stay off, so the location only sets the camera
                    // position and is not shown.
                    displayMap.setMyLocationEnabled(false);
                    displayMap.getUiSettings().setMyLocationButtonEnabled(false);

                    BrandingColors defaultLocation = BrandingConfig.getInstance().getConfig().getDefaultLocation();
                    GeoPoint center = new GeoPoint(defaultLocation.getLatitude(), defaultLocation.getLongitude());
                    // Disposing the previous subscription first keeps a single camera update
                    // pending if the map is emitted more than once.
                    locationSubscription.dispose();
                    // The first location, else the branding default location, becomes an address
                    // camera update at zoom 16, paired with the map before moving it.
                    locationSubscription = new LocationProvider(this).observeLocation()
                            .map(location -> new GeoPoint(location.getLatitude(), location.getLongitude()))
                            .firstElement()
                            .defaultIfEmpty(center)
                            .map(geoPoint -> new MapCameraUpdate.AddressStateUpdate(geoPoint, new MapZoomLevel.DefaultZoom(16f), false))
                            .zipWith(mapView.observeMap().toMaybe(), Pair::new)
                            .subscribe(p -> p.second.moveCamera(p.first));
                }
            });
        }
    }

    /**
     * Clears the content area before a new state is shown and resets codeInputShown. The header,
     * loading view and navigation button are not touched here, so each caller sets those itself.
     */
    private void hideAllViews() {
        codeInputShown = false;
        binding.warningView.setVisibility(View.GONE);
        binding.checkoutView.setVisibility(View.GONE);
        binding.codeInput.setVisibility(View.GONE);
        binding.mainContent.setVisibility(View.GONE);
        binding.resultView.setVisibility(View.GONE);
        binding.transactionDetails.setVisibility(View.GONE);
    }

    /**
     * The extras are stored under the "info" key, which initialize reads back.
     */
    public static Intent createIntent(Context context, PayingExtras extras) {
        return new Intent(context, PayingActivity.class).putExtra("info", extras);
    }

    /**
     * Reads the PayingExtras passed through createIntent and builds the presenter from the app's
     * backend API and settings. Extras are set on the presenter before start and reload.
     * paymentRepository is used later only for biometric authorization.
     */
    private void initialize() {
        PayingExtras extras = getIntent().getParcelableExtra("info");
        loadingIndicator = new LoadingIndicator(binding.loadingView, binding.loadingText);
        App app = (App) getApplication();
        TaxiBackendApi taxiBackendApi = app.getTaxiBackendApi();
        AppSettings appSettings = app.getAppSettings();
        presenter = new PayingPresenterImpl(this, taxiBackendApi, appSettings);

        paymentSettings = app.appComponent.loginComponent().passwordSettings();
        presenter.setExtras(extras);
        paymentRepository = new PaymentMethodsLoader(
                taxiBackendApi,
                app.getOnlineStatusSource());
        presenter.start();
        presenter.reload();

        binding.resultView.setOnOkClickListener(v -> presenter.onOkClick());
        binding.cancelButton.setOnClickListener(v -> presenter.onBackClick());
        binding.checkoutView.setCheckoutCallback(checkoutCallback);
        binding.codeInput.setNextButton(binding.nextButton);
        loadingIndicator.show();
    }

    /**
     * Prompts for biometrics and authorizes the payment data through paymentRepository. On success
     * it records the confirmation in the password settings and lets the checkout continue; on any
     * error the checkout is reset so the user can start again.
     */
    private void authenticateBiometrics() {
        BiometricAuthenticator.authenticate(
                this,
                getString(R.string.biometrics_authentication_required),
                null,
                paymentData -> paymentRepository.authorize(paymentData))
                .subscribe(() -> {
                            paymentSettings.onBiometricsConfirmed();
                            binding.checkoutView.continuePayment();
                        },
                        e -> {
                            binding.checkoutView.resetPayment();
                        });
    }

    private void onSignInRequired() {
        // Only hides the loading indicator and marks a reload; the reload itself happens in
        // onResume after the sign-in screen returns.
        loadingIndicator.hide();
        pendingReload = true;
    }

    @Override
    public void showCodeInput(PaymentProcessState state) {
        loadingIndicator.hide();
        binding.navigationButton.setVisibility(View.GONE);
        binding.codeInput.setVisibility(View.VISIBLE);
        binding.mainContent.setVisibility(View.VISIBLE);
        binding.nextButton.setVisibility(View.VISIBLE);
        binding.codeInput.setPaymentProcessID(presenter.getProcessId());
        binding.codeInput.setCodeInputCallback(codeInputCallback);

        String title = getString(R.string.code_input_title);
        String description = getString(R.string.code_input_description);

        // A title or text from the server replaces the default string only when it is non-empty; a
        // null state keeps both defaults.
        if (state != null) {
            if (!TextUtils.isEmpty(state.getText())) {
                description = state.getText();
            }
            if (!TextUtils.isEmpty(state.getTitle())) {
                title = state.getTitle();
            }
        }

        binding.loadingView.setVisibility(View.GONE);
        binding.headerText.setText(title);
        binding.codeInput.setDescriptionText(description);
        binding.headerText.setVisibility(View.VISIBLE);
        codeInputShown = true;
    }

    @Override
    public void handleAction(PaymentProcessAction action) {
        // Only the OPENURLINWEBVIEW action is handled, matched without regard to case; any other
        // action is ignored.
        if (action.getAction().equalsIgnoreCase("OPENURLINWEBVIEW")) {
            FirebaseCrashlytics.getInstance().log("Open in WebView");
            final String url = action.getUrl();
            actionFragment = OpenUrlFragment.newInstance(url);
            final ActionViewModel viewModel = ViewModelProviders.of(this).get(ActionViewModel.class);
            Observer<ActionResult> observer = new Observer<ActionResult>() {
                @Override
                public void onChanged(ActionResult actionResult) {
                    FirebaseCrashlytics.getInstance().log("Received result, removing fragment.");
                    Timber.d("PSD Result CB %s", actionResult);
                    // Results for other URIs are ignored and the observer stays registered, so
                    // only a result for this action's URL closes the fragment.
                    if (!actionResult.getUri().equals(Uri.parse(url))) {
                        return;
                    }
                    Timber.d("PSD Result CB handling");
                    // The observer is removed before the fragment is removed, so a later result
                    // cannot try to remove the same fragment a second time.
                    viewModel.getResult().removeObserver(this);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(actionFragment);
                    ft.commit();
                    actionFragment = null;
                }
            };
            viewModel.getResult().observe(this, observer);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, actionFragment);
            ft.commit();
        }
    }

    @Override
    public void showPaymentResult(String orderId, RestAmount amount, String externalPaymentID) {
        // Replaces all content with the result view, which shows the order id and the remaining
        // amount.
        hideAllViews();
        loadingIndicator.hide();
        binding.loadingView.setVisibility(View.GONE);
        binding.resultView.setVisibility(View.VISIBLE);
        binding.resultView.setRestAmount(orderId, amount);
    }

    @Override
    public void showTransactionDetails(PaymentProcessState paymentProcessState) {
        // updateProcessDetails already sets the title and image; the lines below change them again
        // only when the state provides non-empty values.
        updateProcessDetails(paymentProcessState);
        binding.transactionDetails.setTransactionDetails(paymentProcessState.getTransactionDetails());
        if (!TextUtils.isEmpty(paymentProcessState.getTitle())) {
            binding.titleText.setText(paymentProcessState.getTitle());
        }
        if (!TextUtils.isEmpty(paymentProcessState.getImage())) {
            binding.statusImage.loadImage(paymentProcessState.getImage());
        }
    }

    @Override
    public void finishPayment(PaymentProcessState paymentProcessState) {
        binding.transactionDetails.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void showProcessState(PaymentProcessState paymentProcessState) {
        // Turns the navigation button into a back arrow that calls presenter.onBackClick. The
        // description is hidden when the state has no text, while an empty title or image keeps
        // the previous value.
        binding.navigationButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        binding.navigationButton.setOnClickListener(v -> presenter.onBackClick());
        binding.navigationButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(paymentProcessState.getText())) {
            binding.descriptionText.setText(paymentProcessState.getText());
            binding.descriptionText.setVisibility(View.VISIBLE);
        } else {
            binding.descriptionText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(paymentProcessState.getTitle())) {
            binding.titleText.setText(paymentProcessState.getTitle());
        }
        if (!TextUtils.isEmpty(paymentProcessState.getImage())) {
            binding.statusImage.loadImage(paymentProcessState.getImage());
        }
    }

    @Override
    public void showCloseButton() {
        // Same button as the back arrow in showProcessState, now with a close icon that calls
        // presenter.onCloseClick instead.
        binding.navigationButton.setImageResource(R.drawable.ic_close);
        binding.navigationButton.setOnClickListener(v -> presenter.onCloseClick());
        binding.navigationButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPaymentError(PaymentProcessState paymentProcessState) {
        binding.loadingView.setVisibility(View.GONE);
        // Polling stops before the alert is shown, and the checkout comes back reset so the user
        // can try to pay again.
        presenter.stopPolling();
        ActivityObservables.showAlert(this, paymentProcessState.getTitle(), paymentProcessState.getText(), null);
        binding.mainContent.setVisibility(View.VISIBLE);
        binding.checkoutView.setVisibility(View.VISIBLE);
        binding.transactionDetails.setVisibility(View.GONE);
        binding.checkoutView.resetPayment();
    }

    @Override
    public void handleBackendError(BackendError error) {
        // error code 14 asks the user to sign in again
        if (error.getErrorCode() == 14) {
            // The payment sign-in screen is opened on top; once it returns, onResume reloads,
            // because onSignInRequired set pendingReload.
            startActivity(RegisterSignInActivity.createPaymentIntent(this));
            onSignInRequired();
        } else {
            // Any other backend error is shown in a dialog whose button closes this screen.
            AlertDialogs.showError(this, error, (dialog, which) -> finish());
        }
    }

    @Override
    public void showPaymentData(PaymentProcess result) {
        loadingIndicator.hide();
        hideAllViews();
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        binding.loadingView.setVisibility(View.GONE);
        binding.mainContent.setVisibility(View.VISIBLE);
        binding.checkoutView.setVisibility(View.VISIBLE);
        binding.headerText.setText(R.string.menu_main_payment);
        binding.headerText.setVisibility(View.VISIBLE);
        binding.navigationButton.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        binding.nextButton.setVisibility(View.INVISIBLE);
        binding.checkoutView.setPaymentProcessData(result);
    }

    @Override
    public void cancelPayment() {
        // The cancel is logged only if the code input was the current step.
        if (codeInputShown) {
            Analytics.logEvent("PAYMENT", "PAYMENT_CANCEL_AUTH_CODE");
        }
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        finish();
    }

    @Override
    public void updateProcessDetails(PaymentProcessState paymentProcess) {
        // The indicator is shown only when it is not already visible; the content views are then
        // replaced by transaction details for this state.
        if (binding.loadingView.getVisibility() != View.VISIBLE) {
            loadingIndicator.show();
        }
        hideAllViews();
        binding.statusImage.loadImage(paymentProcess.getImage());
        binding.titleText.setText(paymentProcess.getTitle());
        binding.descriptionText.setText(paymentProcess.getText());
        binding.transactionDetails.setVisibility(View.VISIBLE);
        binding.transactionDetails.setTransactionDetails(paymentProcess.getTransactionDetails());
    }

    @Override
    public void showWarning(PaymentWarning warning) {
        binding.warningView.setVisibility(View.VISIBLE);
        binding.warningView.setWarning(warning.getTitle(), warning.getMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_OK, including a cancelled selection, makes the Single
        // fail with a CancellationException.
        if (13412 == requestCode) {
            if (RESULT_OK == resultCode) {
                SelectedCostCenter selectedCostCenter = data.getParcelableExtra("cost_center");
                costCenterEmitter.onSuccess(selectedCostCenter);
            } else {
                costCenterEmitter.onError(new CancellationException());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While a web view action is shown, the fragment gets the back press first. If it does not
        // consume it, the user confirms the cancel, which goes to presenter.onBackClick; in both
        // cases the activity is not finished here.
        if (actionFragment != null) {
            if (!actionFragment.handleBackPress()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.paying_alert_cancel_payment_title);
                alert.setMessage(R.string.paying_alert_cancel_payment_message);
                alert.setPositiveButton(android.R.string.yes, (dialog, which) -> presenter.onBackClick());
                alert.setNegativeButton(android.R.string.no, null);
                alert.show();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paying);
        binding = new PayingBinding(this);
        // Portrait is locked on every SDK version except Android 8.0 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initialize();
        setupMapLocation();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending camera update from the location and detaches the presenter before the
        // activity is destroyed.
        locationSubscription.dispose();
        presenter.detach();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        retryIfCodeInputVisible();
    }

    @Override
    protected void onPause() {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The checkout is refreshed on every resume, and a reload flagged by onSignInRequired runs
        // only once.
        binding.checkoutView.refresh();
        if (pendingReload) {
            pendingReload = false;
            presenter.reload();
        }
        super.onResume();
    }

    @Override
    public void showFailure(PaymentProcessState paymentProcessState) {
        // Unlike showPaymentError, dismissing this alert finishes the screen.
        ActivityObservables.showAlertWithCallback(this, paymentProcessState.getTitle(), paymentProcessState.getText(), (dialog, which) -> finish());
        binding.checkoutView.resetPayment();
    }

    @Override
    public void setPaymentProcessPaymentMethods(PaymentProcessPaymentMethods paymentProcessPaymentMethods) {
        binding.checkoutView.setPaymentProcessPaymentMethods(paymentProcessPaymentMethods);
    }

    @Override
    public void showRating(Order orderModel) {
        Timber.d("showRating: SHOW THE RATING");
        final String orderId = orderModel.getId();
        // An empty order id skips the rating. Without a calling activity, the maps screen opens
        // with a rating intent; if started for a result, the order id is returned to the caller.
        // The screen finishes in every case.
        if (StringExtensions.isNotEmpty(orderId)) {
            if (getCallingActivity() == null) {
                startActivity(MapsActivity.createRatingIntent(this, orderId));
            } else {
                // result code telling the calling activity to show the rating for the order
                setResult(-11, new Intent().putExtra("order_id", orderId));
            }
        }
        finish();
    }
}
