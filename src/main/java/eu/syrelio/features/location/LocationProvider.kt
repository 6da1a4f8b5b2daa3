/*
 * Turns LocationManager listener callbacks into Observables. Every subscription registers its own
 * listener on the main looper and removes it on dispose. A shared permission check decides which
 * providers each stream may use. With no usable provider, a stream fails at once instead of
 * staying silent.
 */
package eu.syrelio.features.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import io.reactivex.Observable

/**
 * The device's location from Android's location service. Each stream asks for updates while it is
 * subscribed and fails with [MissingPermissionException] without the location permission.
 */
class LocationProvider(context: Context) {
    /**
     * Only the application context is kept, so the provider holds no reference to an activity
     * passed in.
     */
    private val context = context.applicationContext
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Fixes from satellites and from the network. */
    fun locationUpdates(): Observable<Location> =
        updates(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    fun observeLocation() = locationUpdates()

    /** Satellite fixes only. */
    fun exactLocation(): Observable<Location> = updates(LocationManager.GPS_PROVIDER)

    /** Fixes other apps asked for; this asks for none itself. */
    fun passiveLocation(): Observable<Location> = updates(LocationManager.PASSIVE_PROVIDER)

    /** The latest known fix, if there is one, then [locationUpdates]. */
    @SuppressLint("MissingPermission")
    fun currentLocation(): Observable<Location> = Observable.defer {
        // The network provider is checked because it passes with either coarse or fine permission.
        if (!permitted(LocationManager.NETWORK_PROVIDER)) return@defer Observable.error<Location>(MissingPermissionException.INSTANCE)
        // Takes the newest cached fix by timestamp from all permitted providers, and skips
        // providers that have none.
        val lastKnown = manager.allProviders
            .filter { permitted(it) }
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        val updates = locationUpdates()
        // The cached fix comes first so that subscribers get a position before the first live
        // update.
        if (lastKnown != null) updates.startWith(lastKnown) else updates
    }

    @SuppressLint("MissingPermission")
    private fun updates(vararg providers: String) = Observable.create<Location> { emitter ->
        val usable = providers.filter { permitted(it) }
        // For example, exactLocation() with only coarse permission has no usable provider, so it
        // ends here with an error.
        if (usable.isEmpty()) {
            emitter.onError(MissingPermissionException.INSTANCE)
            return@create
        }
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) = emitter.onNext(location)

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

            override fun onProviderEnabled(provider: String) = Unit

            override fun onProviderDisabled(provider: String) = Unit
        }
        // Permitted providers that the device lacks are skipped without an error. If none remain,
        // the stream neither emits nor fails.
        usable.filter { it in manager.allProviders }
            .forEach { manager.requestLocationUpdates(it, UPDATE_MILLIS, 0f, listener, Looper.getMainLooper()) }
        // Disposal unregisters the listener, which stops updates for every provider it was
        // registered with.
        emitter.setCancellable { manager.removeUpdates(listener) }
    }

    /** The network provider needs coarse location; the others fine location. */
    private fun permitted(provider: String) =
        granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
            (provider == LocationManager.NETWORK_PROVIDER && granted(Manifest.permission.ACCESS_COARSE_LOCATION))

    /**
     * checkSelfPermission is called on each check, so a permission granted or revoked later is
     * seen by the next subscription.
     */
    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * from and getInstance both build a new provider on each call, so no state is shared between
     * their results.
     */
    companion object {
        /**
         * The minimum time between updates, in milliseconds. The distance threshold passed with it
         * is zero.
         */
        private const val UPDATE_MILLIS = 1000L

        @JvmStatic
        fun from(context: Context) = LocationProvider(context)

        @JvmStatic
        fun getInstance(context: Context) = LocationProvider(context)
    }
}
