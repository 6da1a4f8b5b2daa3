/*
 * Holds one input field of an order form, read from JSON through InputFieldJsonAdapter using the
 * keys named in each @Json annotation. The computed properties below store no state and look only
 * at type, function and choices. A caller can test them to choose how to show the field. Each one
 * checks a single FieldType, except isTextLike, which groups several.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class InputField(
		@Json(name="id") val id: String,
		@Json(name="typ") val type: FieldType,
		@Json(name="function") val function: String?,
		@Json(name="min") val min: Int,
		@Json(name="max") val max: Int,
		@Json(name="pflicht") val isMandatory: Boolean,
		@Json(name="readonly") val isReadonly: Boolean,
		@Json(name="size") val size: Int,
		@Json(name="titel") val title: String,
		@Json(name="wert") val value: String?,
		@Json(name="beschreibung") val description: String?,
		@Json(name="anzeige") val displayName: String?,
		@Json(name="auswahl") val choices: List<InputFieldChoice>?
) : Serializable {

	val isCheckbox: Boolean
		get() = type == FieldType.CHECKBOX

	/**
	 * True only when type is FUNCTION and function is exactly "COSTCENTER", case included; a null
	 * function gives false.
	 */
	val isCostCenter: Boolean
		get() = type == FieldType.FUNCTION && function == "COSTCENTER"

	val isDate: Boolean
		get() = FieldType.DATE == type

	val isHeader: Boolean
		get() = FieldType.HEADER == type

	val isList: Boolean
		get() = FieldType.LIST == type

	val isListWithInput: Boolean
		get() = FieldType.LIST_WITH_INPUT == type

	val isMultiLine: Boolean
		get() = FieldType.TEXT_MULTI_LINE == type

	val isNumeric: Boolean
		get() = FieldType.NUMERIC == type

	val isPhoneNumber: Boolean
		get() = FieldType.PHONE_NUMBER == type

	val isRadioGroup: Boolean
		get() = FieldType.RADIO_GROUP == type

	val isText: Boolean
		get() = FieldType.TEXT == type

	/**
	 * Covers the four free-entry types; LIST_WITH_INPUT is not among them, so it gives false here.
	 */
	val isTextLike: Boolean
		get() =
			type == FieldType.TEXT || type == FieldType.NUMERIC ||
					type == FieldType.TEXT_MULTI_LINE || type == FieldType.PHONE_NUMBER

	val isTime: Boolean
		get() = FieldType.TIME == type

	/**
	 * Keeps the order of the choices; a null choices list gives an empty list instead of null, so
	 * callers can loop over it without a null check.
	 */
	val choiceNames: List<String>
		get() = this.choices?.map { it.name } ?: listOf()

}
