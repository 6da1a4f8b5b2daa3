package at.norvatix.moshi.converter.envelope

import com.squareup.moshi.JsonQualifier

/**
 * The value is wrapped in a JSON object and stands under the member [value] there; the other
 * members are skipped. See [EnvelopeJsonAdapterFactory].
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION)
annotation class EnvelopeJson(val value: String)
