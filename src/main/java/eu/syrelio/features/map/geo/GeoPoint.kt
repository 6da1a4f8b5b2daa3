package eu.syrelio.features.map.geo

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A place on the map in degrees. Two points are equal when both coordinates are.
 */
open class GeoPoint(val latitude: Double, val longitude: Double) : Parcelable {

    /** Great-circle distance to [other] in metres. */
    fun distanceTo(other: GeoPoint): Double {
        val lat1 = Math.toRadians(latitude)
        val lat2 = Math.toRadians(other.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(other.longitude - longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * EARTH_RADIUS_METERS * asin(min(1.0, sqrt(h)))
    }

    override fun equals(other: Any?) =
        other is GeoPoint && latitude == other.latitude && longitude == other.longitude

    override fun hashCode() = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString() = "GeoPoint($latitude, $longitude)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    /**
     * The point that stands for "no location known": 0° 0°, which is also where a map starts
     * before anything moves it.
     */
    object UnknownLocation : GeoPoint(0.0, 0.0) {
        fun instance(): GeoPoint = this
    }

    companion object {
        const val EARTH_RADIUS_METERS = 6371000.0

        @JvmField
        val UNKNOWN: GeoPoint = UnknownLocation

        fun unknown(): GeoPoint = UnknownLocation

        fun empty(): GeoPoint = UnknownLocation

        @JvmField
        val CREATOR = object : Parcelable.Creator<GeoPoint> {
            override fun createFromParcel(source: Parcel) = GeoPoint(source.readDouble(), source.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<GeoPoint>(size)
        }
    }
}
