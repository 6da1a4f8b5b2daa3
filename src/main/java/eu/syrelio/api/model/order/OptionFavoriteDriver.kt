/*
 * Models an order option whose JSON value under "wert" is a favorite-driver record, with the
 * shared option fields mapped from their German JSON names. It hands everything to ProductOption
 * with the fixed type "Stammfahrer", passing favoriteDriver as value.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An absent "view" falls back to OptionView.DEFAULT; icon has no default, so Kotlin callers must
 * pass it, even if only as null.
 */
@JsonClass(generateAdapter = true)
data class OptionFavoriteDriver(
        @Json(name = "wert") val favoriteDriver: FavoriteDriverData,
        @Json(name = "id") override val id: String,
        @Json(name = "reload") override val changeRequiresReload: Boolean,
        @Json(name = "readonly") override val isReadonly: Boolean,
        @Json(name = "pflicht") override val isMandatory: Boolean,
        @Json(name = "titel") override val title: String,
        @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
        @Json(name = "icon") override val icon: String?
) : ProductOption<FavoriteDriverData>(
        id = id,
        type = "Stammfahrer",
        changeRequiresReload = changeRequiresReload,
        isReadonly = isReadonly,
        isMandatory = isMandatory,
        title = title,
        view = view,
        icon = icon,
        value = favoriteDriver
)
