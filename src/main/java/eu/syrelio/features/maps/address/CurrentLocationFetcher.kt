/*
 * Turns a permission result into a single location read from the provider bound to the activity.
 */
package eu.syrelio.features.maps.address

import android.location.Location
import eu.syrelio.common.base.PermissionResult
import eu.syrelio.features.location.LocationProvider
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

/**
 * Maps a [PermissionResult] to the first [Location] update.
 *
 */
private class CurrentLocationFetcher(
    private val activity: AddressSelectionActivity
) : Function<PermissionResult, MaybeSource<out Location>> {

    /**
     * The result is not inspected, and firstElement completes without a value if the updates end
     * before emitting.
     */
    override fun apply(it: PermissionResult) =
        LocationProvider.from(activity).locationUpdates().firstElement()
}
