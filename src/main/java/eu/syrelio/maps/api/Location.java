/*
 * Immutable latitude and longitude pair that Moshi reads with a generated adapter, mapping the
 * JSON keys "lat" and "lng" through the constructor's @Json names.
 */
package eu.syrelio.maps.api;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class Location {
    private final double latitude;
    private final double longitude;

    public Location(@Json(name = "lat") double latitude, @Json(name = "lng") double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }
}
