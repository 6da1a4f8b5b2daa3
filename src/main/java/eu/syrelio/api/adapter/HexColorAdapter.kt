package eu.syrelio.api.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import eu.syrelio.api.model.HexColor

/**
 * Colours written as "#RRGGBB" or "#AARRGGBB". A missing or unreadable colour is
 * [HexColor.NONE], written back as an empty string.
 */
class HexColorAdapter {

    @FromJson
    @HexColor
    fun fromJson(hex: String?): Int {
        val digits = hex?.trim()?.removePrefix("#") ?: return HexColor.NONE
        val value = digits.toLongOrNull(16) ?: return HexColor.NONE
        return when (digits.length) {
            6 -> (0xFF000000 or value).toInt()
            8 -> value.toInt()
            else -> HexColor.NONE
        }
    }

    @ToJson
    fun toJson(@HexColor color: Int): String = when {
        color == HexColor.NONE -> ""
        color ushr 24 == 0xFF -> String.format("#%06X", color and 0xFFFFFF)
        else -> String.format("#%08X", color)
    }

    /** The same for optional colours, which stay null. */
    @FromJson
    @HexColor
    fun nullableFromJson(hex: String?): Int? = hex?.let { fromJson(it) }

    @ToJson
    fun nullableToJson(@HexColor color: Int?): String? = color?.let { toJson(it) }
}
