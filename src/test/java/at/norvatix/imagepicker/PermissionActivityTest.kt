package at.norvatix.imagepicker

import android.content.Intent
import org.junit.Assert.assertEquals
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
        val screen = Robolectric.buildActivity(
            PermissionActivity::class.java,
            PermissionActivity.createIntent(context, wrapped, emptyArray())
        ).setup().get()

        val started = shadowOf(screen).nextStartedActivity
        assertEquals(wrapped.action, started.action)
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, started.flags)
        assertTrue(screen.isFinishing)
    }
}
