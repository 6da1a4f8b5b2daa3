/*
 * Immutable latitude/longitude pair that Moshi's generated adapter reads from JSON. JSON "y" is
 * latitude and "x" is longitude. Equality and hashing both use the exact bit-level double
 * comparison, so NaN equals NaN but 0.0 and -0.0 differ.
 */
package eu.syrelio.api.model.order;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import org.jetbrains.annotations.Nullable;

/**
 * Minimal coordinate representation.
 */
@JsonClass(generateAdapter = true)
public final class Coordinate {

    private final double latitude;
    private final double longitude;

    /**
     * Latitude is bound to "y" and longitude to "x"; swapping these names would silently transpose
     * every point.
     */
    public Coordinate(@Json(name = "y") double latitude, @Json(name = "x") double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new instance purely from both arguments; neither current value is carried over.
     */
    public final Coordinate copy(@Json(name = "y") double latitude, @Json(name = "x") double longitude) {
        return new Coordinate(latitude, longitude);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Coordinate)) {
            return false;
        }
        Coordinate that = (Coordinate) other;
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Multiplying by 31 keeps swapped pairs apart, so (1, 2) and (2, 1) usually hash
        // differently.
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "Coordinate(latitude=" + latitude + ", longitude=" + longitude + ")";
    }

}
