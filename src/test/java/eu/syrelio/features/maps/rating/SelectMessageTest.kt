/*
 * Tests the reason picker on its own. It is started with a title, two listed reasons and an
 * "OTHER" entry for free text. A listed reason that is chosen is returned by its id alone. Typed
 * text is returned with the "OTHER" id and the text as "message".
 */
package eu.syrelio.features.maps.rating

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.features.maps.active.OrderMessageActivity.Message
import eu.syrelio.text.Text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectMessageTest {

    private fun open(): SelectMessageActivity {
        val intent = SelectMessageActivity.newIntent(RuntimeEnvironment.getApplication(), Text.Plain("What went wrong?"),
            listOf(Message("DIRTY", "Not clean"), Message("CONDITION", "Poor condition")), Message("OTHER", "Other"))
        val activity = Robolectric.buildActivity(SelectMessageActivity::class.java, intent).setup().get()
        // Measuring and laying out the list makes view holders exist for row() to find.
        activity.findViewById<RecyclerView>(R.id.recycler_view).apply {
            measure(0, 0)
            layout(0, 0, 1000, 2000)
        }
        return activity
    }

    /**
     * Rows 0 and 1 are the listed reasons and row 2 is the free-text entry; !! fails if the list
     * has not been laid out.
     */
    private fun row(activity: Activity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun aListedReasonShowsAsChosenAndIsReturnedByItsId() {
        val activity = open()
        // Sending is disabled until a reason is chosen.
        assertFalse(activity.findViewById<View>(R.id.action_send).isEnabled)

        row(activity, 1).performClick()
        // Idling the main looper lets the list rebind, so that the checked state is current when
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the clicked row is checked; the other listed reason stays unchecked.
        assertEquals(listOf(false, true), (0..1).map { row(activity, it).findViewById<CheckedTextView>(R.id.message).isChecked })
        activity.findViewById<View>(R.id.action_send).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("CONDITION", result.getStringExtra("id"))
        // A listed reason carries no message extra.
        assertNull(result.getStringExtra("message"))
    }

    @Test
    fun aTypedReasonIsReturnedWithItsText() {
        val activity = open()

        // Typing into the free-text row alone is enough to send, without clicking that row first.
        row(activity, 2).findViewById<EditText>(R.id.custom_message).setText("Smelled of smoke")
        activity.findViewById<View>(R.id.action_send).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals("OTHER", result.getStringExtra("id"))
        assertEquals("Smelled of smoke", result.getStringExtra("message"))
    }
}
