/*
 * Moshi fills this reply, which lists the selectable payment methods, vouchers (typed as
 * PaymentMethod too), the SettlementType choices and a display title. The fields have no
 * initializers, so a key missing from the JSON leaves its list or text null for callers.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import eu.syrelio.api.model.order.PaymentMethod;

import java.io.Serializable;
import java.util.List;

public class PaymentMethodsResult implements Serializable {

    @Json(name = "zahlungsmittel")
    private List<PaymentMethod> mPaymentMethods;

    @Json(name = "abrechnungsart_auswahl")
    private List<SettlementType> mSettlementTypes;

    @Json(name = "anzeige")
    private String mTitleText;

    /**
     * Vouchers arrive under a separate key from the regular methods, so callers that want both
     * must read both lists.
     */
    @Json(name = "gutscheine")
    private List<PaymentMethod> mVouchers;

    public List<PaymentMethod> getPaymentMethods() {
        return mPaymentMethods;
    }

    public List<SettlementType> getSettlementTypes() {
        return mSettlementTypes;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public List<PaymentMethod> getVouchers() {
        return mVouchers;
    }
}
