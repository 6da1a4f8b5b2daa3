package eu.syrelio.features.maps.order.target

import androidx.lifecycle.ViewModel
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.Bookmark
import eu.syrelio.resource.Resource
import eu.syrelio.storage.dao.LocationDao
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/** The favourite places (from the backend) then the recent places (from the device), for the destination step. */
class RecentsViewModel(private val api: TaxiBackendApi, private val locations: LocationDao) : ViewModel() {

    fun recents(): Observable<Resource<List<Any>>> = Observables.combineLatest(
        api.getBookmarks().toObservable().onErrorReturnItem(emptyList<Bookmark>()),
        locations.recentLocations()
    ) { bookmarks, recent -> Resource.Success(bookmarks + recent) as Resource<List<Any>> }
        .startWith(Resource.Loading())
}
