/*
 * Checks the destination marker's pin card for a given eta. With eta 4 it shows "4" minutes and
 * the address's first display line, and it hides the empty icon. With eta -1 it shows the empty
 * icon and hides the duration instead.
 */
package eu.syrelio.features.maps.order.target

import android.app.Activity
import android.view.View
import android.widget.TextView
import eu.syrelio.R
import eu.syrelio.api.model.order.Address
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DestinationMarkerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The marker is made the activity's content, so its views are laid out in a real window while
     * the test reads them.
     */
    private val marker = DestinationMarkerView(activity, null).also { activity.setContentView(it) }
    private val street = Address.empty().copy(streetName = "Mariahilfer Straße", streetNumber = "20", zip = "1070", locality = "Wien")

    @Test
    fun thePinCardShowsTheTaxisMinutesAndThePickupStreet() {
        marker.address = AddressTarget.OrderTargetAddress(eta = 4, address = street)

        assertEquals("4", marker.findViewById<TextView>(R.id.duration_minutes).text.toString())
        assertEquals(street.displayLines.first(), marker.findViewById<TextView>(R.id.subtitle).text.toString())
        assertEquals(View.GONE, marker.findViewById<View>(R.id.icon_empty).visibility)
    }

    @Test
    fun withoutTaxisThePinCardShowsTheEmptyIconInsteadOfMinutes() {
        // An eta of -1 is the case in which no taxi is available.
        marker.address = AddressTarget.OrderTargetAddress(eta = -1, address = street)

        assertEquals(View.VISIBLE, marker.findViewById<View>(R.id.icon_empty).visibility)
        assertEquals(View.GONE, marker.findViewById<View>(R.id.duration).visibility)
    }
}
