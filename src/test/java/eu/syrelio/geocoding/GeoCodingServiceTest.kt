package eu.syrelio.geocoding

import eu.syrelio.App
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.stubs.backend.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GeoCodingServiceTest {

    private lateinit var backend: StubBackend
    private lateinit var service: GeoCodingService

    @Before
    fun start() {
        backend = StubBackend.start()
        val component = (RuntimeEnvironment.getApplication() as App).component!!
        component.googleApiUrl = backend.url()
        service = component.geoCodingService
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun aPlaceOnAStreetGetsThatStreetsAddress() {
        val address = service.reverseGeocode(GeoPoint(48.19855, 16.35165)).blockingGet()!!

        assertEquals("Mariahilfer Straße", address.streetName)
        assertEquals("1070", address.zip)
        assertEquals("Wien", address.locality)
        assertEquals("AT", address.countryIso)
        assertEquals(48.19855, address.latitude, 0.0005)
        assertEquals(16.35165, address.longitude, 0.0005)
    }

    @Test
    fun aPlaceWithoutAddressGivesNone() {
        assertNull(service.reverseGeocode(GeoPoint(47.0, 15.0)).blockingGet())
    }
}
