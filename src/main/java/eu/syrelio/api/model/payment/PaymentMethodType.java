/*
 * Moshi fills this description of one payment method type: ID, icon, title, optional Merchant,
 * PaymentInput, a flag for showing the settlement choice, and a type string. Each is* method
 * compares mType with one fixed value, ignoring case. Because there is only one type string, at
 * most one of those checks is true for an instance. All of them are false when mType is null or
 * holds an unlisted value.
 */
package eu.syrelio.api.model.payment;

import com.squareup.moshi.Json;

import eu.syrelio.api.model.order.PaymentInput;

import java.io.Serializable;

public class PaymentMethodType implements Serializable {

    /**
     * Has the same text as the literal in isBraintree, so a caller comparing getType against this
     * constant agrees with that check (apart from case).
     */
    public static final String TYPE_BRAINTREE = "BRAINTREE";

    @Json(name = "id")
    private String mID;
    @Json(name = "icon")
    private String mIcon;
    @Json(name = "merchant")
    private Merchant mMerchant;
    @Json(name = "eingabe")
    private PaymentInput mPaymentInput;
    @Json(name = "abrechnungsart_anzeigen")
    private boolean mShowSettlement;
    @Json(name = "titel")
    private String mTitle;
    @Json(name = "typ")
    private String mType;

    public String getID() {
        return mID;
    }

    public String getIcon() {
        return mIcon;
    }

    public Merchant getMerchant() {
        return mMerchant;
    }

    public PaymentInput getPaymentInput() {
        return mPaymentInput;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    /**
     * The literal is the receiver, so a null mType gives false here and in every sibling check
     * instead of a NullPointerException.
     */
    public boolean isAmazonPay() {
        return "AMAZONPAY".equalsIgnoreCase(mType);
    }

    public boolean isBraintree() {
        return "BRAINTREE".equalsIgnoreCase(mType);
    }

    public boolean isVoucher() {
        return "GUTSCHEIN".equalsIgnoreCase(mType);
    }

    public boolean isCreditCard() {
        return "KREDITKARTE".equalsIgnoreCase(mType);
    }

    public boolean isCustomerCard() {
        return "KUNDENKARTE".equalsIgnoreCase(mType);
    }

    public boolean isShowSettlement() {
        return mShowSettlement;
    }

    public boolean isStandard() {
        return "STANDARD".equalsIgnoreCase(mType);
    }

    public boolean isUrl() {
        return "URL".equalsIgnoreCase(mType);
    }
}
