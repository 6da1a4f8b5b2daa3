/*
 * Outgoing payment-method request body that callers fill through setters and that Moshi turns into
 * JSON under the server's key names. It has no getters, so only the JSON adapter reads its fields.
 * Any field left unset stays null.
 */
package eu.syrelio.api.model.request;

import com.squareup.moshi.Json;

import eu.syrelio.api.model.PaymentRequestInput;

public class PaymentMethodRequest {

    @Json(name = "authorizationkey") private String mAuthCode;

    @Json(name = "eingabe") private PaymentRequestInput mPaymentInput;

    @Json(name = "paymentmethodtype_id") private String mPaymentMethodTypeID;
    /**
     * The settlement type is a free string stored under the key "abrechnungsart".
     */
    @Json(name = "abrechnungsart") private String mSettlementTypeID;

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public void setPaymentInput(PaymentRequestInput paymentInput) {
        mPaymentInput = paymentInput;
    }

    public void setPaymentMethodTypeID(String paymentMethodTypeID) {
        mPaymentMethodTypeID = paymentMethodTypeID;
    }

    public void setSettlementTypeID(String settlementTypeID) {
        mSettlementTypeID = settlementTypeID;
    }
}
