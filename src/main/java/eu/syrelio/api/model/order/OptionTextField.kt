/*
 * Models an order option whose value is free text, with min and max bounds, an input type and an
 * optional placeholder; the JSON adapter is generated from these annotations.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An order option whose value is entered as text.
 */
@JsonClass(generateAdapter = true)
public data class OptionTextField(
  @Json(name = "wert") override val value: String,
  @Json(name = "min") val min: Int,
  @Json(name = "max") val max: Int,
  @Json(name = "eingabe_typ") val inputType: TextInputType,
  @Json(name = "platzhalter") val placeholder: String?,
  @Json(name = "id") override val id: String,
  @Json(name = "reload") override val changeRequiresReload: Boolean,
  @Json(name = "readonly") override val isReadonly: Boolean,
  @Json(name = "pflicht") override val isMandatory: Boolean,
  @Json(name = "titel") override val title: String,
  @Json(name = "view") override val view: OptionView = OptionView.DEFAULT,
  @Json(name = "icon") override val icon: String?
) : ProductOption<String>(id, "Textfeld", changeRequiresReload, isReadonly, isMandatory, title,
    view, icon, value) {

  /**
   * A value made only of whitespace counts as empty, so "  " gives false while " a " gives true.
   */
  override fun hasValue(): Boolean = !value.isBlank()
}
