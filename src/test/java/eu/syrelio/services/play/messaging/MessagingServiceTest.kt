/*
 * Feeds MessagingService remote messages that carry a dialog id, an order id and a title, and
 * follows the ActionDialogActivity it starts. The first test checks that the dialog data reaches
 * the screen and is shown, and that the same dialog for the same order starts nothing the second
 * time. The second test recreates the screen and expects one TaxiDialogFragment, whose dismissal
 * finishes the screen.
 */
package eu.syrelio.services.play.messaging

import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import eu.syrelio.api.model.dialog.DialogData
import eu.syrelio.features.dialogs.ActionDialogActivity
import eu.syrelio.features.dialogs.TaxiDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    /**
     * Created per test instance, so each test gets a new service; the application shadow collects
     * the activities it starts.
     */
    private val service = Robolectric.buildService(MessagingService::class.java).create().get()
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    private fun message(dialogId: String) = RemoteMessage(Bundle().apply {
        putString("id", dialogId)
        putString("order_id", "4711")
        putString("title", "Keep your driver?")
    })

    @Test
    fun aPushedDialogOpensOncePerOrderAndDialog() {
        service.onMessageReceived(message("D1"))

        // Takes the started intent off Robolectric's queue; the null check further down relies on
        // this, since the queue is then empty unless a new start happened.
        val started = app.nextStartedActivity
        assertEquals(ActionDialogActivity::class.java.name, started.component!!.className)
        assertEquals("Keep your driver?", started.getParcelableExtra<DialogData>("data")!!.title)
        // the dialog's own screen shows it
        Robolectric.buildActivity(ActionDialogActivity::class.java, started).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Same order 4711 and dialog D1 again, so no second screen may be started.
        service.onMessageReceived(message("D1"))
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun aPushedDialogRebuiltWithItsScreenStaysOneDialogThatClosesTheScreen() {
        service.onMessageReceived(message("D2"))
        // recreate() destroys and rebuilds the screen as a configuration change would; the
        // fragment manager restores the dialog, so the screen must not add a second one.
        val screen = Robolectric.buildActivity(ActionDialogActivity::class.java, app.nextStartedActivity).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<TaxiDialogFragment>().single()
        // Dismissing the one dialog must finish the screen; idling runs the dismissal's callbacks
        // first.
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }
}
