/*
 * Drives PermissionActivity under Robolectric through its two outcomes. When nothing is left to
 * ask, it starts the wrapped intent with the forwarded-result flag and finishes. When the
 * permission answer comes back with a denial or comes back empty, it finishes without launching
 * the wrapped action. Each screen is built from PermissionActivity.createIntent, so the wrapped
 * intent and the permissions travel inside the launching intent. The second test answers the
 * request itself by calling onRequestPermissionsResult with the request code Robolectric recorded.
 */
package at.norvatix.imagepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {

    @Test
    fun withThePermissionsGrantedTheWrappedIntentIsStartedAndTheStepCloses() {
        val context = RuntimeEnvironment.getApplication()
        val wrapped = Intent("android.media.action.IMAGE_CAPTURE")
        // An empty permission array leaves nothing to request, so setup alone must already launch
        // the wrapped intent.
        val screen = Robolectric.buildActivity(
            PermissionActivity::class.java,
            PermissionActivity.createIntent(context, wrapped, emptyArray())
        ).setup().get()

        val started = shadowOf(screen).nextStartedActivity
        assertEquals(wrapped.action, started.action)
        // The whole flags value is compared, so any extra flag on the started intent fails the
        // test.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, started.flags)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aPlainDenialBesideAGrantedPermissionOnlyClosesAndAnInterruptedRequestStartsNothing() {
        val context = RuntimeEnvironment.getApplication()
        // Camera is granted up front and audio is marked as wanting a rationale, which makes a
        // denial of audio an ordinary one rather than a never-ask-again one.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(context.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val intent = PermissionActivity.createIntent(context, Intent("android.media.action.IMAGE_CAPTURE"), permissions)

        val denied = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        // The answer is passed by hand with one grant and one denial; the expected outcome is a
        // cancelled result and a finish.
        denied.onRequestPermissionsResult(request.requestCode, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).resultCode)
        assertTrue(denied.isFinishing)

        val interrupted = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
        // Empty arrays stand for a request the system interrupted; the request code is reused from
        // the first screen.
        interrupted.onRequestPermissionsResult(request.requestCode, emptyArray(), IntArray(0))
        // Every started intent is drained, since the screen may launch something other than the
        // capture intent; only the wrapped action must be absent.
        val started = generateSequence { shadowOf(interrupted).nextStartedActivity }.map { it.action }.toList()
        assertFalse("android.media.action.IMAGE_CAPTURE" in started)
        assertTrue(interrupted.isFinishing)
    }
}
