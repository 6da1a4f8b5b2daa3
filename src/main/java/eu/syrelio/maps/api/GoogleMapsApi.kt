/*
 * Declares the Google Maps web-service endpoints as Retrofit calls that return a Single. Its
 * companion holds helpers to build the client and to format coordinates. Geocoding and reverse
 * geocoding share one endpoint and differ only in whether address or latlng is sent.
 */
package eu.syrelio.maps.api

import com.squareup.moshi.Moshi
import eu.syrelio.features.map.geo.GeoPoint
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Locale

/**
 * Google's geocoding, directions and nearby-places web services.
 */
interface GoogleMapsApi {

    /**
     * The paths are relative, so they resolve below the base url passed to create.
     */
    @GET("maps/api/geocode/json")
    fun reverseGeocode(@Query("latlng") latLng: String, @Query("language") language: String): Single<GoogleGeoCodeResponse>

    @GET("maps/api/geocode/json")
    fun geocode(@Query("address") address: String, @Query("language") language: String): Single<GoogleGeoCodeResponse>

    @GET("maps/api/directions/json")
    fun directions(@Query("origin") origin: String, @Query("destination") destination: String): Single<GoogleRouting>

    @GET("maps/api/place/nearbysearch/json")
    fun nearbyPlaces(@Query("location") latLng: String, @Query("radius") radius: Int, @Query("language") language: String): Single<GooglePlacesResponse>

    /**
     * latLng formats with Locale.US so the decimal separator is a point on every device; in a
     * comma locale such as German the pair would gain extra commas.
     */
    companion object {
        // Ends with a slash, which Retrofit requires of a base url.
        const val BASE_URL = "https://maps.googleapis.com/"

        /** The statuses that mean "nothing found" rather than a failure. */
        val NO_RESULT = setOf("ZERO_RESULTS", "NOT_FOUND")

        /** The API at [baseUrl]; calls run on the io scheduler and read JSON with [moshi]. */
        fun create(baseUrl: String, moshi: Moshi): GoogleMapsApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build()
            .create(GoogleMapsApi::class.java)

        /** "48.20820,16.37380" */
        fun latLng(point: GeoPoint) = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude)
    }
}
