/*
 * Maps the one- or two-letter JSON field codes onto form-field kinds. "?" yields UNKNOWN.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = false)
public enum FieldType {
    @Json(name = "A")
    TEXT,           // Solo-Textboxen / Ein-Zeilen Freitext
    @Json(name = "N")
    NUMERIC,        // Solo-Textboxen / Nur Zahlen
    @Json(name = "M")
    TEXT_MULTI_LINE,// Solo-Textboxen / mehrzeiliger Freitext
    @Json(name = "T")
    PHONE_NUMBER,   // Solo-Textboxen / Nur Telefonnummer
    @Json(name = "B")
    CHECKBOX,
    @Json(name = "L")
    LIST,           // Auswahlliste
    /**
     * Moshi matches the whole code string, so the two-letter "LA" is never taken for "L".
     */
    @Json(name = "LA")
    LIST_WITH_INPUT,   // kombi Feld
    @Json(name = "D")
    DATE,
    @Json(name = "U")
    TIME,
    @Json(name = "H")
    HEADER,
    @Json(name = "R")
    RADIO_GROUP,
    @Json(name = "F")
    FUNCTION,
    @Json(name = "?")
    UNKNOWN,
}
