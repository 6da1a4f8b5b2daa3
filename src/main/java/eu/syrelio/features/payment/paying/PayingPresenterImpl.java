package eu.syrelio.features.payment.paying;

import eu.syrelio.api.client.taxibackend.RetrofitException;
import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.BackendError;
import eu.syrelio.api.model.payment.process.PaymentProcess;
import eu.syrelio.api.model.payment.process.PaymentProcessState;
import eu.syrelio.api.model.payment.process.PaymentResult;
import eu.syrelio.common.settings.AppSettings;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Runs the payment process of an order: it is started at the backend, the taxi's terminal is
 * paired by the code it shows, the checkout pays, and the process state is then polled (at the
 * interval the backend asks for) until it is done, has failed or was cancelled.
 */
public class PayingPresenterImpl implements PayingPresenter {

    private final PayingView view;
    private final TaxiBackendApi api;
    private final AppSettings appSettings;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable polling = Disposables.disposed();
    private Disposable starting = Disposables.disposed();
    private PayingExtras extras;
    private String processId;
    private PaymentProcessState lastState;

    public PayingPresenterImpl(PayingView view, TaxiBackendApi api, AppSettings appSettings) {
        this.view = view;
        this.api = api;
        this.appSettings = appSettings;
    }

    private static BackendError backendError(Throwable error) {
        return error instanceof RetrofitException ? ((RetrofitException) error).getBackendError() : null;
    }

    /** A backend error is the view's to show; without one (no connection) the payment is left. */
    private void onError(Throwable error) {
        BackendError backendError = backendError(error);
        if (backendError != null)
            view.handleBackendError(backendError);
        else
            view.cancelPayment();
    }

    @Override
    public void setExtras(PayingExtras extras) {
        this.extras = extras;
    }

    @Override
    public void start() {
        disposables.add(starting = api.startPaymentProcess(extras.getOrderId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    processId = result.getPaymentProcessID();
                    appSettings.setPaymentProcessId(processId);
                    checkState(0);
                }, this::onError));
    }

    /** Again after a sign-in: a process that could not be started is started now. */
    @Override
    public void reload() {
        if (processId != null)
            checkState(0);
        else if (starting.isDisposed())
            start();
    }

    private void checkState(int delaySeconds) {
        polling.dispose();
        polling = Single.timer(delaySeconds, TimeUnit.SECONDS)
                .flatMap(tick -> api.getPaymentProcessState(processId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleState, this::onError);
    }

    private void handleState(PaymentProcessState state) {
        lastState = state;
        if (state.getAction() != null)
            view.handleAction(state.getAction());

        if (state.isSearchingPayment() || state.isNoPaymentFound()) {
            view.showCodeInput(state);
        } else if (state.isPaymentFound()) {
            loadProcess();
        } else if (state.isPaymentTransaction()) {
            view.showTransactionDetails(state);
            view.showProcessState(state);
            checkState(Math.max(1, state.getRefreshIntervall()));
        } else if (state.isPaymentCompleted()) {
            view.showTransactionDetails(state);
            view.showCloseButton();
            PaymentResult result = appSettings.getPaymentResult();
            if (result != null && result.getRestAmount() != null)
                view.showPaymentResult(result.getCurrency(), result.getRestAmount(), processId);
            else
                onOkClick();
        } else if (state.isPaymentFailed()) {
            view.showPaymentError(state);
        } else if (state.isPaymentAborted()) {
            view.showFailure(state);
        }
    }

    private void loadProcess() {
        disposables.add(api.getPaymentProcess(processId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCodeProcessed, this::onError));
    }

    /** The terminal is paired: the checkout shows the process with the methods it can be paid with. */
    @Override
    public void onCodeProcessed(PaymentProcess process) {
        view.showPaymentData(process);
        disposables.add(api.getPaymentProcessPaymentMethods(processId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setPaymentProcessPaymentMethods, this::onError));
    }

    @Override
    public void onPaymentSucceeded() {
        checkState(0);
    }

    @Override
    public void onRetry() {
        if (processId != null)
            checkState(0);
    }

    /** The payment is done: the order is loaded for its rating. */
    @Override
    public void onOkClick() {
        disposables.add(api.getOrderDetails(extras.getOrderId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showRating, this::onError));
    }

    /** Cancels the process at the backend; a payment that is under way can't be cancelled. */
    @Override
    public void onBackClick() {
        if (processId == null) {
            view.cancelPayment();
            return;
        }
        stopPolling();
        disposables.add(api.cancelPaymentProcess(processId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::cancelPayment, this::onError));
    }

    @Override
    public void onCloseClick() {
        view.finishPayment(lastState);
    }

    @Override
    public String getProcessId() {
        return processId;
    }

    @Override
    public void stopPolling() {
        polling.dispose();
    }

    @Override
    public void detach() {
        stopPolling();
        disposables.clear();
    }
}
