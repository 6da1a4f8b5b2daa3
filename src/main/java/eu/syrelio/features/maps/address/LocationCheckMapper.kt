/*
 * Decides whether a permission result passes straight on or goes through a second request after
 * the rationale step.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.common.base.PermissionResult
import eu.syrelio.customviews.dialogs.ActivityObservables
import eu.syrelio.features.maps.PermissionManager
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

/**
 * Shows the rationale and asks for the permission again if the result needs it.
 *
 */
private class LocationCheckMapper(
    private val activity: AddressSelectionActivity,
    private val permissionManager: PermissionManager,
    private val permission: String
) : Function<PermissionResult, MaybeSource<out PermissionResult>> {

    override fun apply(it: PermissionResult) =
        if (!it.needsRationale()) {
            // When no rationale is needed, the same result is emitted at once, unchanged.
            Maybe.just(it)
        } else {
            // Otherwise it waits for the activity's next result and asks again with 13, and the
            // new result replaces the old one.
            ActivityObservables.resultFor(activity)
                .flatMap { permissionManager.askPermission(permission, 13) }
        }
}
