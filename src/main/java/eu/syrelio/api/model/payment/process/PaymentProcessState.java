/*
 * Moshi fills this snapshot of a running payment. It holds a status string, title, text, an image
 * reference, an optional PaymentProcessAction, a refresh interval and a list of TransactionDetail
 * entries. Each is* check compares mStatus with one fixed value, ignoring case. So at most one
 * check is true for a snapshot, and all are false for a null or unlisted status.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

import java.util.List;

public class PaymentProcessState {

    @Json(name = "action")
    private PaymentProcessAction mAction;
    @Json(name = "bild")
    private String mImage;
    /**
     * The server supplies this as an int; it is zero when the key is missing, since the field has
     * no initializer.
     */
    @Json(name = "refresh_intervall")
    private int mRefreshIntervall;
    @Json(name = "status")
    private String mStatus;
    @Json(name = "text")
    private String mText;
    @Json(name = "titel")
    private String mTitle;
    @Json(name = "transaktions_details")
    private List<TransactionDetail> mTransactionDetails;

    public PaymentProcessAction getAction() {
        return mAction;
    }

    public String getImage() {
        return mImage;
    }

    public int getRefreshIntervall() {
        return mRefreshIntervall;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<TransactionDetail> getTransactionDetails() {
        return mTransactionDetails;
    }

    /**
     * The literal is the receiver in this and every following status check, so a null status
     * returns false instead of throwing.
     */
    public boolean isPaymentAborted() {
        return "ZAHLUNG_ABGEBROCHEN".equalsIgnoreCase(mStatus);
    }

    public boolean isPaymentCompleted() {
        return "ZAHLUNG_DURCHGEFUEHRT".equalsIgnoreCase(mStatus);
    }

    public boolean isPaymentFailed() {
        return "ZAHLUNG_FEHLGESCHLAGEN".equalsIgnoreCase(mStatus);
    }

    public boolean isPaymentFound() {
        return "ZAHLUNG_GEFUNDEN".equalsIgnoreCase(mStatus);
    }

    public boolean isPaymentTransaction() {
        return "ZAHLUNG_TRANSAKTION".equalsIgnoreCase(mStatus);
    }

    public boolean isSearchingPayment() {
        return "SUCHE_ZAHLUNG".equalsIgnoreCase(mStatus);
    }

    public boolean isNoPaymentFound() {
        return "KEINE_ZAHLUNG_GEFUNDEN".equalsIgnoreCase(mStatus);
    }
}
