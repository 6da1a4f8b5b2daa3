package eu.syrelio.features.payment.addpaymentmethod.wirecard;

import android.net.Uri;

import eu.syrelio.api.client.taxibackend.TaxiBackendApi;
import eu.syrelio.api.model.order.PaymentMethod;
import eu.syrelio.api.model.payment.PaymentMethodType;
import eu.syrelio.api.model.payment.PaymentMethodsResult;
import eu.syrelio.storage.ServerUrlStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.util.HashSet;
import java.util.Set;

/**
 * Loads the card page of a payment-method type from the backend and, once the page has added the
 * card, finds it among the user's payment methods: it is the one that was not there before.
 */
public class DefaultWireCardPresenter implements WireCardPresenter {

    /** The page of a type under the backend's own address (the backend stand-in serves the same path). */
    static final String PAGE_PATH = "zahlungsmittelarten/%s/seite";

    private final WireCardView view;
    private final TaxiBackendApi api;
    private final ServerUrlStore urlStore;
    private final Set<String> knownIds = new HashSet<>();
    private boolean idsKnown;

    public DefaultWireCardPresenter(WireCardView view, TaxiBackendApi api, ServerUrlStore urlStore) {
        this.view = view;
        this.api = api;
        this.urlStore = urlStore;
    }

    @Override
    public void loadPaymentPage(PaymentMethodType type) {
        view.showLoading();
        String url = urlStore.getServerUrl() + String.format(PAGE_PATH, Uri.encode(type.getID()));
        // The methods the user has before the page, so the added card can be told apart afterwards.
        api.getPaymentMethods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    knownIds.addAll(ids(result));
                    idsKnown = true;
                    view.loadUrl(url);
                }, error -> {
                    Timber.w(error, "payment methods before the card page");
                    view.loadUrl(url);
                });
    }

    @Override
    public void onPaymentSuccess() {
        api.getPaymentMethods()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    PaymentMethod added = null;
                    for (PaymentMethod method : result.getPaymentMethods()) {
                        if (added == null && !knownIds.contains(method.getId())) {
                            added = method;
                        }
                    }
                    view.onPaymentMethodAdded(idsKnown ? added : null);
                }, error -> {
                    // The card is stored at the backend all the same; the caller loads the methods again.
                    Timber.w(error, "payment methods after the card page");
                    view.onPaymentMethodAdded(null);
                });
    }

    private static Set<String> ids(PaymentMethodsResult result) {
        Set<String> ids = new HashSet<>();
        if (result.getPaymentMethods() != null) {
            for (PaymentMethod method : result.getPaymentMethods()) {
                ids.add(method.getId());
            }
        }
        return ids;
    }
}
