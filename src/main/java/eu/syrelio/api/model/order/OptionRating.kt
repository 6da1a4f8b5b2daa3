package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Rating option with its rating criteria
 */
@JsonClass(generateAdapter = true)
data class OptionRating(
    @Json(name = "text") val text: String,
    @Json(name = "kriterien") val ratingCriteriaList: List<RatingCriteria>,
    @Json(name = "id") override val id: String,
    @Json(name = "reload") override val changeRequiresReload: Boolean,
    @Json(name = "readonly") override val isReadonly: Boolean,
    @Json(name = "pflicht") override val isMandatory: Boolean,
    @Json(name = "titel") override val title: String,
    @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
    @Json(name = "icon") override val icon: String?
): ProductOption<Unit>(id, "Bewerten", changeRequiresReload, isReadonly, isMandatory, title, view, icon, null), Serializable
