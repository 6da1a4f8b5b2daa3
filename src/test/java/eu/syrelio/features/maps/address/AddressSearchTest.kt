/*
 * Tests address search: an AddressInputView set as the content of a bare activity is attached to
 * an AddressSelectionViewModel built from the app's geocoding service. Text typed letter by letter
 * feeds the model, whose results() stream is polled until it gives a Success. Other tests open
 * AddressSelectionActivity, walk the view tree to the list that is shown, tap rows by their text
 * and pass the result of any sub-screen back to the search, which returns the picked destination
 * as an extra.
 */
package eu.syrelio.features.maps.address

import android.app.Activity
import android.widget.EditText
import eu.syrelio.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.features.autocomplete.prediction.PredictionResolveException
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.order.target.AddressInputView
import eu.syrelio.resource.Resource
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.api.model.Bookmark
import eu.syrelio.stubs.backend.waitUntil
import org.robolectric.Shadows.shadowOf
import eu.syrelio.api.model.Address as ApiAddress

@RunWith(RobolectricTestRunner::class)
class AddressSearchTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * The HomeStart is built and not kept; only its construction runs.
     */
    private val backend = StubBackend.start().also { HomeStart(app, it) }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The attribute set gives the view the id query_layout, and setContentView attaches it to the
     * activity's window.
     */
    private val input = AddressInputView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@id/query_layout").build()).also { activity.setContentView(it) }
    /**
     * attach(input) links the model to the field, so typing in it starts searches.
     */
    private val search = AddressSelectionViewModel(app.component!!.geoCodingService).also { it.attach(input) }

    @After
    fun stopBackend() = backend.stop()

    /** Types [text] into the field letter by letter and waits for the search results. */
    private fun type(text: String): AddressState {
        // Each single-letter append changes the text once, as key presses would.
        input.focusQuery()
        val query = input.findViewById<EditText>(R.id.query)
        text.forEach { query.append(it.toString()) }
        // Results that are not a Success map to null, so await keeps polling until the search has
        // finished with data.
        return await { search.results().blockingFirst().let { if (it is Resource.Success) it.data else null } }
    }

    @Test
    fun aDestinationSearchShowsTheGeocodersResults() {
        val found = type("mariahilfer 20")

        assertEquals(listOf("Mariahilfer Straße 20"), found.autocompletes.map { it.text(activity) })
        // Only the part before the first comma of the subtitle is compared.
        assertEquals("1070 Wien", found.autocompletes.single().subtitle(activity).substringBefore(","))
    }

    @Test
    fun aStreetWithoutHouseNumberIsNotTakenAsTheAddress() {
        var picked: Address? = null
        // The callback is set so the test can see that a failed resolve picks nothing.
        search.setOnAddressSelected { picked = it }
        val street = type("praterstraße").autocompletes.single()

        // Here resolve delivers the exception as its value, so blockingGet returns it instead of
        // throwing.
        val error = search.resolve(street).blockingGet()

        assertTrue(error is PredictionResolveException)
        assertEquals(null, picked)
    }

    /** Lays out the list of [screen] and taps the row that shows [text]. */
    private fun tapRow(screen: Activity, text: String) {
        // Builds the view tree level by level: each level holds all children of the one before,
        // and ifEmpty(null) ends the sequence at the leaves; flattening it gives every view, and
        // the first RecyclerView that is shown is kept.
        val list = generateSequence(listOf<View>(screen.window.decorView)) { views -> views.flatMap { (it as? ViewGroup)?.children?.toList().orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<RecyclerView>().first { it.isShown }
        waitUntil {
            // Measuring and laying out on every poll binds rows that arrive after the list first
            // appeared.
            list.measure(0, 0)
            list.layout(0, 0, 1000, 3000)
            // A row matches when any text inside it contains the given text.
            list.children.any { row -> row.texts().any { text in it } }
        }
        list.children.first { row -> row.texts().any { text in it } }.performClick()
    }


    /** Runs the screen that [search] opened for a result, taps [row] there and hands its answer back. */
    @Suppress("UNCHECKED_CAST")
    private fun pickIn(search: Activity, row: String) {
        // The screen is the one the search activity started for a result, read from the shadow.
        val opened = shadowOf(search).nextStartedActivityForResult
        // The activity class is loaded from the component name in the intent, so any screen the
        // search opens can be built.
        val screen = Robolectric.buildActivity(Class.forName(opened.intent.component!!.className) as Class<Activity>, opened.intent).setup().get()
        tapRow(screen, row)
        // The sub-screen's result code and intent are passed back to the search as its activity
        // result.
        shadowOf(search).receiveResult(opened.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun aPlaceNearbyOrAFavouriteIsTakenAsTheDestination() {
        HomeStart(app, backend).signIn()
        app.getTaxiBackendApi().addBookmark(Bookmark(ApiAddress().apply { streetName = "Westbahnhof"; latitude = 48.1966; longitude = 16.3378; locality = "Wien" })
            .apply { label = "Station" }).blockingGet()
        val stephansplatz = Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738)
        // Opens the search with Stephansplatz as the pick-up and the flag true, taps the row that
        // opens a list, picks a row there and returns the destination the search sent back.
        fun destinationPickedIn(row: String, pickedRow: String): Address? {
            val search = Robolectric.buildActivity(AddressSelectionActivity::class.java,
                AddressSelectionActivity.newStartIntent(app, stephansplatz, true)).setup().get()
            tapRow(search, row)
            pickIn(search, pickedRow)
            assertTrue(search.isFinishing)
            // The destination arrives as a Serializable extra under the key "destination".
            return shadowOf(search).resultIntent.getSerializableExtra("destination") as Address?
        }

        // A nearby place comes back with its name as poiName, and a favourite comes back with its
        // street name.
        assertEquals("Stephansdom", destinationPickedIn("places nearby", "Stephansdom")?.poiName)
        assertEquals("Westbahnhof", destinationPickedIn("Favourite places", "Station")?.streetName)
    }
}
