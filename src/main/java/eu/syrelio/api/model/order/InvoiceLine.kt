package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A line item on an invoice.
 */
@JsonClass(generateAdapter = true)
data class InvoiceLine(

    /**
     * The title or description of this invoice line.
     */
    @Json(name = "titel")
    val title: String,

    /**
     * The net amount of this line.
     */
    @Json(name = "nettobetrag")
    val afterTax: Double,

    /**
     * The tax percentage which has been applied to this line.
     */
    @Json(name = "mwst_satz")
    val taxPercent: Double,

    /**
     * The gross amount of this line.
     */
    @Json(name = "bruttobetrag")
    val preTax: Double

)
