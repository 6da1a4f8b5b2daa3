/*
 * Tests PermissionManager on a bare FragmentActivity. askPermission returns an Rx stream whose
 * value is the answer passed back through onRequestPermissionsResult, and checkPermission fails
 * while the permission is not granted.
 */
package eu.syrelio.features.maps

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import eu.syrelio.features.location.MissingPermissionException
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val permission = Manifest.permission.ACCESS_FINE_LOCATION

    @Test
    fun theUsersAnswerComesBackAsTheResult() {
        // test() subscribes right away, so the stream is already listening when the request goes
        // out.
        val result = PermissionManager(activity).askPermission(permission, 12).test()
        // Idling the main looper lets the request reach the activity, where the shadow records it.
        shadowOf(Looper.getMainLooper()).idle()

        val request = shadowOf(activity).lastRequestedPermission
        // The answer is passed back with the request code the shadow recorded, so it matches
        // whatever code the request went out with.
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))

        result.assertValue { !it.isGranted && !it.shouldShowRationale }
    }

    @Test
    fun withoutPermissionTheCheckFails() {
        // A fresh Robolectric app has no permission granted, so the check fails; the expected
        // error is the single INSTANCE object.
        PermissionManager(activity).checkPermission(permission).test().assertError(MissingPermissionException.INSTANCE)
    }
}
