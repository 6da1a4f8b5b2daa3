package eu.syrelio.features.maps.address

import android.app.Activity
import android.widget.EditText
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.features.autocomplete.prediction.PredictionResolveException
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.order.target.AddressInputView
import eu.syrelio.resource.Resource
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

@RunWith(RobolectricTestRunner::class)
class AddressSearchTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start().also { HomeStart(app, it) }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val input = AddressInputView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@id/query_layout").build()).also { activity.setContentView(it) }
    private val search = AddressSelectionViewModel(app.component!!.geoCodingService).also { it.attach(input) }

    @After
    fun stopBackend() = backend.stop()

    /** Types [text] into the field letter by letter and waits for the search results. */
    private fun type(text: String): AddressState {
        input.focusQuery()
        val query = input.findViewById<EditText>(R.id.query)
        text.forEach { query.append(it.toString()) }
        return await { search.results().blockingFirst().let { if (it is Resource.Success) it.data else null } }
    }

    @Test
    fun aDestinationSearchShowsTheGeocodersResults() {
        val found = type("mariahilfer 20")

        assertEquals(listOf("Mariahilfer Straße 20"), found.autocompletes.map { it.text(activity) })
        assertEquals("1070 Wien", found.autocompletes.single().subtitle(activity).substringBefore(","))
    }

    @Test
    fun aStreetWithoutHouseNumberIsNotTakenAsTheAddress() {
        var picked: Address? = null
        search.setOnAddressSelected { picked = it }
        val street = type("praterstraße").autocompletes.single()

        val error = search.resolve(street).blockingGet()

        assertTrue(error is PredictionResolveException)
        assertEquals(null, picked)
    }
}
