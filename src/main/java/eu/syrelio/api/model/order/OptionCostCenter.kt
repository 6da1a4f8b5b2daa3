package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.model.business.CostCenterSelection

/**
 * Used in order to select the business cost center.
 */
@JsonClass(generateAdapter = true)
data class OptionCostCenter(@Json(name = "id") override val id: String,
                            @Json(name = "reload") override val changeRequiresReload: Boolean,
                            @Json(name = "readonly") override val isReadonly: Boolean,
                            @Json(name = "pflicht") override val isMandatory: Boolean,
                            @Json(name = "titel") override val title: String,
                            @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
                            @Json(name = "wert") override val value: CostCenterSelection?,
                            @Json(name = "icon") override val icon: String?)
    : ProductOption<CostCenterSelection>(id, "BusinessCostCenter", changeRequiresReload, isReadonly, isMandatory, title, view, icon, value)
