/*
 * On each click, asks for fine location permission and asks once more after a rationale when one
 * is needed. Once the permission is granted, it moves the map camera to the first current
 * location. Every click starts a new chain, which is added to the activity's disposables.
 */
package eu.syrelio.features.maps.address

import android.Manifest
import android.view.View
import eu.syrelio.common.extensions.asGeoPoint
import eu.syrelio.customviews.dialogs.ActivityObservables
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.maps.PermissionManager
import io.reactivex.Maybe
import io.reactivex.rxkotlin.plusAssign

/**
 * Listens to click events on the locate button.
 *
 */
private class LocateClickListener(
    private val activity: AddressSelectionActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        val permissionManager = PermissionManager(activity)
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        // The first request passes 12 and the repeat after the rationale passes 13.
        activity.disposables += permissionManager.askPermission(permission, 12)
            .flatMap { result ->
                if (!result.needsRationale()) {
                    Maybe.just(result)
                } else {
                    // Waits for the activity's next result event before asking again, and the
                    // filter below still drops a result that is not granted.
                    ActivityObservables.resultFor(activity)
                        .flatMap { permissionManager.askPermission(permission, 13) }
                }
            }
            .filter { it.isGranted() }
            .flatMap { activity.rxLocation.currentLocation().firstElement() }
            // Gives up on the location once the map moves to another position.
            .takeUntil(
                activity.map.flatMapMaybe { it.positions().skip(1).firstElement() }
            )
            .subscribe { location ->
                activity.map.blockingGet().applyUpdate(MapCameraUpdate.AddressStateUpdate(location.asGeoPoint()))
            }
    }
}
