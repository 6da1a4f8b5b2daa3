/*
 * Checks under Robolectric that the exact-location stream delivers a simulated GPS fix to a test
 * subscriber once fine-location permission is granted. Without that permission, the stream fails
 * with MissingPermissionException.INSTANCE. The fix is simulated only after subscribing.
 */
package eu.syrelio.features.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import eu.syrelio.App
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationProviderTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun aSatelliteFixReachesTheSubscriber() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fixes = LocationProvider.from(app).exactLocation().test()

        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.2082
            longitude = 16.3738
            accuracy = 12f
        })
        // Location updates are delivered through the main looper, so without idling the subscriber
        // would still be empty when asserted.
        shadowOf(Looper.getMainLooper()).idle()

        fixes.assertValue { it.latitude == 48.2082 && it.longitude == 16.3738 }
    }

    @Test
    fun withoutPermissionTheFixesFail() {
        LocationProvider.from(app).exactLocation().test().assertError(MissingPermissionException.INSTANCE)
    }
}
