/*
 * Moshi fills one step of a transaction with a status string and display text; the three checks
 * each compare the status with one fixed value, ignoring case.
 */
package eu.syrelio.api.model.payment.process;

import com.squareup.moshi.Json;

public class TransactionDetail {

    @Json(name = "status")
    private String mStatus;
    @Json(name = "text")
    private String mStatusText;

    public String getStatusText() {
        return mStatusText;
    }

    /**
     * With the literal as receiver, a null status makes this and both checks below return false.
     */
    public boolean isFinished() {
        return "ABGESCHLOSSEN".equalsIgnoreCase(mStatus);
    }

    public boolean isInProgress() {
        return "IN_BEARBEITUNG".equalsIgnoreCase(mStatus);
    }

    public boolean isOpen() {
        return "OFFEN".equalsIgnoreCase(mStatus);
    }
}
