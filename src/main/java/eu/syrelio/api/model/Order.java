/*
 * Serializable order decoded by Moshi. It holds start and destination addresses, appointment and
 * finish times, total amount and currency, driver and vehicle details, payment instruments,
 * invoice and tax lines, a voucher and a list of product options. Each option getter looks up the
 * option list by a type string through findOption and casts the match to its concrete class, and
 * the has methods test those lookups for null. Cancellation is read from the status number, not
 * from the status text.
 */
package eu.syrelio.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.squareup.moshi.Json;

import eu.syrelio.api.model.order.OptionBill;
import eu.syrelio.api.model.order.OptionFavoriteDriver;
import eu.syrelio.api.model.order.OptionHelp;
import eu.syrelio.api.model.order.OptionRating;
import eu.syrelio.api.model.order.OptionStorno;
import eu.syrelio.api.model.order.ProductOption;
import eu.syrelio.api.model.payment.InvoiceLineItem;
import eu.syrelio.api.model.payment.PaymentInstrument;
import eu.syrelio.api.model.payment.TaxLineItem;

import org.threeten.bp.LocalDateTime;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

    /**
     * Status number that isCanceled compares against.
     */
    private static final String STATUS_NUMBER_CANCELED = "STORNO";

    @Json(name = "abfahrt_adresse")
    private Address mStartAddress;

    @Json(name = "id")
    private String id;

    @Json(name = "support_id")
    private String mSupportId;

    @Json(name = "ziel_adresse")
    private Address mDestinationAddress;

    @Json(name = "waehrung")
    private String mCurrency;

    @Json(name = "gesamtbetrag")
    private double mAmountTotal;

    @Json(name = "termin")
    private LocalDateTime mAppointment;

    @Json(name = "telefon_kundenservice")
    private String mCustomerServicePhone;

    @Json(name = "kennzeichen")
    private String mLicensePlate;

    @Json(name = "status")
    private String status;

    @Json(name = "status_nummer")
    private String statusNumber;

    @Json(name = "fahrer_name")
    private String mDriverName;

    @Json(name = "fahrer_bild")
    private String mDriverImage;

    @Json(name = "zahlungsmittelliste")
    private List<PaymentInstrument> mPaymentInstruments;

    @Json(name = "optionen")
    private List<ProductOption<?>> mOptions;

    @Json(name = "zeige_bewerten")
    private boolean mShowRating;

    @Json(name = "route_einblenden")
    private boolean mShowRoute;

    @Json(name = "fahrzeug_bild")
    private String mCarImage;

    @Json(name = "marketype")
    private String mCarType;

    @Json(name = "zentrale_name")
    private String mHeadquaterName;

    @Json(name = "rechnungspositionliste")
    private List<InvoiceLineItem> mInvoiceLines;

    @Json(name = "mehrwertsteuerliste")
    @Expose
    private List<TaxLineItem> mTaxLines;

    @Json(name = "gutschein")
    private Voucher mVoucher;

    @Json(name = "fahrtdauer")
    private double mDuration;

    @Json(name = "abgeschlossen")
    private LocalDateTime mFinished;

    @Json(name = "gefahrene_kilometer")
    private double mDistance;

    /**
     * Returns the first option whose getType equals type, skipping null entries. A null list or no
     * match gives null. Each non-null option must report a non-null type, since equals is called
     * on it.
     */
    private ProductOption<?> findOption(String type) {
        if (mOptions != null) {
            for (ProductOption<?> option : mOptions) {
                if (option != null && option.getType().equals(type)) {
                    return option;
                }
            }
        }
        return null;
    }

    public List<TaxLineItem> getTaxLines() {
        return mTaxLines;
    }

    public Voucher getVoucher() {
        return mVoucher;
    }

    public boolean hasBillOption() {
        return getBillOption() != null;
    }

    /**
     * True when either the driver name or the driver image is non-empty, so an image alone counts
     * as having a driver.
     */
    public boolean hasDriver() {
        return !TextUtils.isEmpty(mDriverName) || !TextUtils.isEmpty(mDriverImage);
    }

    public boolean hasHelpOption() {
        return getHelpOption() != null;
    }

    /**
     * Independent of isShowRating, which reads the zeige_bewerten flag rather than the option
     * list.
     */
    public boolean hasRatingOption() {
        return getRatingOption() != null;
    }

    public boolean hasStornoOption() {
        return getStornoOption() != null;
    }

    /**
     * A null status number gives false, because equals is called on the constant.
     */
    public boolean isCanceled() {
        return STATUS_NUMBER_CANCELED.equals(statusNumber);
    }

    public boolean isShowRating() {
        return mShowRating;
    }

    public boolean isShowRoute() {
        return mShowRoute;
    }

    public double getAmountTotal() {
        return mAmountTotal;
    }

    public LocalDateTime getAppointment() {
        return mAppointment;
    }

    public OptionBill getBillOption() {
        // The cast expects the option with this type to have been decoded as OptionBill; any other
        // class throws ClassCastException here and in the has method that calls this.
        return (OptionBill) findOption("QuittungAnfordern");
    }

    public String getCarImage() {
        return mCarImage;
    }

    public String getCarType() {
        return mCarType;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getCustomerServicePhone() {
        return mCustomerServicePhone;
    }

    public Address getDestinationAddress() {
        return mDestinationAddress;
    }

    public double getDistance() {
        return mDistance;
    }

    public String getDriverImage() {
        return mDriverImage;
    }

    public String getDriverName() {
        return mDriverName;
    }

    public double getDuration() {
        return mDuration;
    }

    public OptionFavoriteDriver getFavoriteDriverOption() {
        // Same lookup and cast pattern for the favourite-driver option, which has no matching has
        // method.
        return (OptionFavoriteDriver) findOption("Stammfahrer");
    }

    public LocalDateTime getFinished() {
        return mFinished;
    }

    public String getHeadquaterName() {
        return mHeadquaterName;
    }

    public OptionHelp getHelpOption() {
        return (OptionHelp) findOption("Hilfe");
    }

    public String getId() {
        return id;
    }

    public List<InvoiceLineItem> getInvoiceLines() {
        return mInvoiceLines;
    }

    public String getLicensePlate() {
        return mLicensePlate;
    }

    public List<PaymentInstrument> getPaymentInstruments() {
        return mPaymentInstruments;
    }

    public OptionRating getRatingOption() {
        return (OptionRating) findOption("Bewerten");
    }

    public Address getStartAddress() {
        return mStartAddress;
    }

    public OptionStorno getStornoOption() {
        return (OptionStorno) findOption("Storno");
    }

    public String getSupportId() {
        return mSupportId;
    }
}
