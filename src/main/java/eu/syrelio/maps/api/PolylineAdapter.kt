/*
 * Moshi adapter between Google's encoded polyline strings and lists of Position, for values marked
 * with the @Polyline qualifier. Both directions keep running totals in whole 1e-5 degree units, so
 * each point is written as its difference from the one before.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import eu.syrelio.features.maps.Position
import kotlin.math.roundToLong

/**
 * Google's encoded polyline: each coordinate in 1e-5 degrees, as the difference to the point
 * before, in 5-bit groups offset by 63.
 */
class PolylineAdapter {

    @FromJson
    @Polyline
    fun fromJson(encoded: String): List<Position> {
        val points = ArrayList<Position>()
        var index = 0
        var latitude = 0L
        var longitude = 0L
        // Reads one signed value at 5 bits per character, low bits first, while the 0x20 bit says
        // more follow; the lowest bit then gives the sign. For "gE", 'g' gives 40, so 8 and more
        // to come, and 'E' gives 6, adding 192; the total 200 is even, so +100.
        fun next(): Long {
            var result = 0L
            var shift = 0
            do {
                val b = encoded[index++].code - 63
                result = result or ((b and 0x1f).toLong() shl shift)
                shift += 5
            } while (b >= 0x20)
            return if (result and 1L != 0L) (result shr 1).inv() else result shr 1
        }
        // Each point takes two values, latitude then longitude.
        while (index < encoded.length) {
            latitude += next()
            longitude += next()
            points.add(Position(latitude / 1e5, longitude / 1e5))
        }
        return points
    }

    @ToJson
    fun toJson(@Polyline points: List<Position>): String {
        val out = StringBuilder()
        var latitude = 0L
        var longitude = 0L
        fun append(delta: Long) {
            // Doubles the delta and inverts negatives so the sign lands in the low bit: -1 becomes
            // 1, written '@', and +1 becomes 2, written 'A'.
            var value = if (delta < 0) (delta shl 1).inv() else delta shl 1
            while (value >= 0x20) {
                out.append(((0x20L or (value and 0x1f)) + 63).toInt().toChar())
                value = value shr 5
            }
            out.append((value + 63).toInt().toChar())
        }
        for (point in points) {
            // Rounding before taking the difference, with the rounded value as the next base,
            // keeps rounding errors from adding up along the line.
            val lat = (point.latitude * 1e5).roundToLong()
            val lng = (point.longitude * 1e5).roundToLong()
            append(lat - latitude)
            append(lng - longitude)
            latitude = lat
            longitude = lng
        }
        return out.toString()
    }
}
