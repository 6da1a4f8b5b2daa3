/*
 * Returns the view model's resolve completable for the order reference fixed at construction, so a
 * stream of view models can wait on it.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.features.places.model.OrderReference
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

/**
 * Waits for [AddressSelectionViewModel.resolve] of an [OrderReference].
 *
 */
private class TargetCompletionMapper(
    private val orderReference: OrderReference<*>
) : Function<AddressSelectionViewModel, CompletableSource> {

    override fun apply(it: AddressSelectionViewModel) =
        it.resolve(orderReference)
}
