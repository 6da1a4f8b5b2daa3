package eu.syrelio.features.maps.address

import eu.syrelio.resource.Resource
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Maps the view model to its results.
 *
 */
private object MapResultMapper : Function<AddressSelectionViewModel, ObservableSource<out Resource<AddressState>>> {

    /**
     * Maps the view model to its results.
     */
    override fun apply(it: AddressSelectionViewModel) = it.results()
}
