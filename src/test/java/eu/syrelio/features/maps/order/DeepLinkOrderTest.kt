/*
 * Tests opening an order from a deep link. The first test resolves a view intent through the
 * manifest to MapsActivity, waits for DeepLinkResolutionFragment in the order step, replaces the
 * destination through the address search result and continues to ProductPickerFragment. It then
 * reads the order fragment's OrderViewModel to check both addresses and the product named in the
 * link. The second test calls loadProduct twice from a background thread and checks that only the
 * first call sets the pick-up.
 */
package eu.syrelio.features.maps.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import eu.syrelio.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.order.product.ProductPickerFragment
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DeepLinkOrderTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)
    /**
     * Karlsplatz serves as the destination picked in the search and as the address of the first
     * loadProduct call.
     */
    private val karlsplatz = Address.empty().copy(latitude = 48.2002, longitude = 16.3695, streetName = "Karlsplatz", streetNumber = "1")

    @After
    fun stopBackend() = backend.stop()

    /**
     * Walks the user map fragment, its content fragment and then that fragment's order_step; any
     * missing level after user_map gives null, while a missing user_map throws.
     */
    private fun MapsActivity.step(): Fragment? = supportFragmentManager.findFragmentById(R.id.user_map)!!.childFragmentManager
        .findFragmentById(R.id.content)?.childFragmentManager?.findFragmentById(R.id.order_step)

    /**
     * Reads the street text inside the container with the given id.
     */
    private fun View.lines(id: Int) = findViewById<View>(id).findViewById<TextView>(R.id.street).text.toString()

    @Test
    fun aLinkWithADestinationAndAProductShowsBothAddressesAndContinuesToTheLinksProduct() {
        start.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A network fix near the centre, stamped with the current time.
        val here = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 48.2085; longitude = 16.3721; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)

        // The link opens the map home (through the manifest) on the link's step.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("syrelio://order?lat=48.1966&lng=16.3378&product=GROSSRAUM"))
        // The target is resolved from the manifest's intent filters, so the test proves the link
        // reaches MapsActivity.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(MapsActivity::class.java.name, target)
        val activity = Robolectric.buildActivity(MapsActivity::class.java, link).setup().get()
        val step = await { activity.step() as? DeepLinkResolutionFragment }
        val card = step.requireView()
        // Both address lines must be filled before Continue is checked.
        waitUntil { card.lines(R.id.start_lines).isNotEmpty() && card.lines(R.id.destination_lines).isNotEmpty() }
        assertTrue(card.findViewById<View>(R.id.action_continue).isEnabled)

        // The destination is changed through the address search.
        card.findViewById<View>(R.id.destination_address).performClick()
        val search = await { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(AddressSelectionActivity::class.java.name, search.intent.component!!.className)
        // The pick-up that the card sent to the search is passed back unchanged, so only the
        // destination changes.
        val pickup = search.intent.getSerializableExtra("start") as Address
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
            Intent().putExtra("start", pickup).putExtra("destination", karlsplatz))
        // The card shows the street and number of the new destination: "Karlsplatz 1".
        waitUntil { card.lines(R.id.destination_lines) == "Karlsplatz 1" }

        // Continue: both addresses set on the order, on to the products with the link's one chosen.
        card.findViewById<View>(R.id.action_continue).performClick()
        await { activity.step() as? ProductPickerFragment }
        // The parent of the product step is the order fragment that owns the order's view model.
        val orderFragment = activity.step()!!.parentFragment!!
        // With the order fragment as owner and the app's factory, the provider gives the
        // OrderViewModel scoped to that fragment, not a new one.
        val viewModel = ViewModelProvider(orderFragment, app.component!!.viewModelFactory)[OrderViewModel::class.java]
        assertEquals(pickup, viewModel.currentTrip.start.address)
        assertEquals(karlsplatz, viewModel.currentTrip.destination.address)
        // "GROSSRAUM" is the product named in the link's query.
        waitUntil { viewModel.productState.value?.data?.id == "GROSSRAUM" }
    }

    /** The link step's camera answers arrive off the main thread: the first one sets the pick-up, the later ones leave it. */
    @Test
    fun theFirstCameraPositionsAnswerIsTheLinksPickUp() {
        start.signIn()
        // This view model comes straight from the factory and is not bound to any screen.
        val viewModel = app.component!!.viewModelFactory.create(OrderViewModel::class.java)
        // Both calls run on one background thread, which is joined before idling; the second uses
        // latitude 48.2100 and street number 9, so it can be told apart from the first.
        thread { viewModel.loadProduct(karlsplatz); viewModel.loadProduct(karlsplatz.copy(latitude = 48.2100, streetNumber = "9")) }.join()
        // Idling runs the answers posted to the main thread.
        start.idle()
        // The pick-up is still the first answer, Karlsplatz, and the second call has not replaced
        // it.
        assertEquals(karlsplatz, viewModel.currentTrip.start.address)
    }
}
