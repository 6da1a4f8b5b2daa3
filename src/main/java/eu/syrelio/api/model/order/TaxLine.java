/*
 * Immutable pair of a tax rate and an amount, read from JSON "mwst_satz" and "betrag" by Moshi's
 * generated adapter. Equality uses exact double comparison, so 0.0 and -0.0 differ.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import org.jetbrains.annotations.Nullable;

/**
 * Tax related info: a tax rate and its amount.
 */
@JsonClass(generateAdapter = true)
public final class TaxLine {

    private final double taxPercent;
    private final double amount;

    /**
     * The rate comes from "mwst_satz" and the amount from "betrag"; both are plain doubles with no
     * range check.
     */
    public TaxLine(@Json(name = "mwst_satz") double taxPercent, @Json(name = "betrag") double amount) {
        this.taxPercent = taxPercent;
        this.amount = amount;
    }

    public final double getAmount() {
        return amount;
    }

    public final double getTaxPercent() {
        return taxPercent;
    }

    /**
     * Builds a new instance from both arguments; none of this object's values are reused.
     */
    public final TaxLine copy(@Json(name = "mwst_satz") double taxPercent, @Json(name = "betrag") double amount) {
        return new TaxLine(taxPercent, amount);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TaxLine)) {
            return false;
        }
        TaxLine that = (TaxLine) other;
        return Double.compare(taxPercent, that.taxPercent) == 0 && Double.compare(amount, that.amount) == 0;
    }

    @Override
    public int hashCode() {
        // The same 31-based combination as Coordinate, so (19, 5) and (5, 19) usually hash apart.
        return Double.hashCode(taxPercent) * 31 + Double.hashCode(amount);
    }

    @Override
    public String toString() {
        return "TaxLine(taxPercent=" + taxPercent + ", amount=" + amount + ")";
    }

}
