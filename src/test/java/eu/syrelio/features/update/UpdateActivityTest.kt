/*
 * Runs UpdateActivity with ShadowAppUpdateManagerFactory in place of Play's update manager
 * factory, so the test sets whether an update is available and sees whether the immediate update
 * flow is shown. With an update, the screen keeps its root invisible behind the flow and finishes
 * once the flow comes back cancelled. Without one, it shows its root, and its button opens the
 * app's store listing.
 */
package eu.syrelio.features.update

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import eu.syrelio.R
import eu.syrelio.stubs.backend.waitUntil
import eu.syrelio.stubs.playcore.ShadowAppUpdateManagerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAppUpdateManagerFactory::class])
class UpdateActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val play = ShadowAppUpdateManagerFactory.manager(app)

    @Test
    fun anAvailableUpdateMustBeInstalledOrTheAppCloses() {
        // Set before the activity is built, so the activity finds the update when it checks.
        play.setUpdateAvailable(2)
        val screen = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        waitUntil { play.isImmediateFlowVisible }
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.root).visibility)

        // A cancelled result for the flow stands for the user backing out; the screen must then
        // finish instead of letting the app be used without the update.
        shadowOf(screen).callOnActivityResult(12315, Activity.RESULT_CANCELED, null)

        assertTrue(screen.isFinishing)
    }

    @Test
    fun withoutAnUpdateTheScreenOffersTheStore() {
        val screen = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        // The root turns visible once the check has come back without an update, and by then the
        // flow must not have been started.
        waitUntil { screen.findViewById<View>(R.id.root).visibility == View.VISIBLE }
        assertFalse(play.isImmediateFlowVisible)
        assertNotNull(screen.findViewById<ImageView>(R.id.icon).drawable)

        screen.findViewById<Button>(R.id.action_update).performClick()

        val started = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The store is reached through a market: URI with the app's package as id.
        assertEquals("market://details?id=eu.syrelio", started.dataString)
    }
}
