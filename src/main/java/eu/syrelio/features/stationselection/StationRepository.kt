package eu.syrelio.features.stationselection

import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.order.AddressType
import eu.syrelio.resource.Resource
import eu.syrelio.resource.toResource
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

/** The stations of a product from the backend, for start or destination. */
class StationRepository(private val productId: String, private val taxiBackend: TaxiBackendApi) {

    private val state = BehaviorRelay.createDefault<Resource<List<Station>>>(Resource.Empty())
    private var request: Disposable = Disposables.disposed()

    /** The latest state of [load]: loading, the stations, or the failure. */
    val data: Observable<Resource<List<Station>>> get() = state

    fun load(addressType: AddressType) {
        request.dispose()
        request = taxiBackend.getStations(productId, addressType).toObservable().toResource().subscribe(state)
    }

    fun clear() = request.dispose()
}
