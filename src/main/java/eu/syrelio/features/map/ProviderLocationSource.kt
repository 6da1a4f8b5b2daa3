package eu.syrelio.features.map

import android.content.Context
import com.google.android.gms.maps.LocationSource
import eu.syrelio.features.location.LocationProvider
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/**
 * Feeds the map's my-location layer from [LocationProvider] while the map asks for it.
 */
class ProviderLocationSource(context: Context) : LocationSource {
    private val provider = LocationProvider(context)
    private var updates: Disposable = Disposables.disposed()

    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        updates.dispose()
        // Without permission the layer just shows nothing.
        updates = provider.locationUpdates().subscribe({ listener.onLocationChanged(it) }, {})
    }

    override fun deactivate() {
        updates.dispose()
    }
}
