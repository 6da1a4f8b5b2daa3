/*
 * Tests the base activities through two bare subclasses. ResultScreen checks that the observable
 * returned by startForResult emits only the result of the request code it started. FrameScreen
 * sets the frame layout and calls setupToolbar, then checks that the toolbar becomes the action
 * bar with an up arrow that finishes the screen.
 */
package eu.syrelio.common.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import eu.syrelio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    class ResultScreen : BaseActivity()

    class FrameScreen : BaseActivity2() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_base_with_frame)
            // setupToolbar is called after setContentView, so the layout's toolbar already exists.
            setupToolbar()
            title = "Help"
        }
    }

    @Test
    fun startForResultEmitsOnlyTheResultOfItsOwnRequest() {
        val screen = Robolectric.buildActivity(ResultScreen::class.java).setup().get()
        val result = screen.startForResult(Intent("pick"), 7).test()
        // A second request with code 8, answered first, must not reach the observable waiting on
        // code 7.
        screen.startActivityForResult(Intent("other"), 8)
        val started = shadowOf(screen)

        started.receiveResult(Intent("other"), Activity.RESULT_OK, null)
        result.assertNoValues()
        started.receiveResult(Intent("pick"), Activity.RESULT_OK, Intent().putExtra("id", "a"))

        // A single matching result completes the stream.
        result.assertComplete()
        assertEquals(7, result.values().single().requestCode)
        assertEquals("a", result.values().single().intent!!.getStringExtra("id"))
    }

    @Test
    fun theLayoutsToolbarIsTheActionBarAndUpGoesBack() {
        val screen = Robolectric.buildActivity(FrameScreen::class.java).setup().get()

        val actionBar = screen.supportActionBar!!
        // The bitwise and isolates the home-as-up bit from the other display options.
        assertTrue(actionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals("Help", screen.findViewById<Toolbar>(R.id.toolbar).title)
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }
}
