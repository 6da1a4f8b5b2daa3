package eu.syrelio.features.route

import eu.syrelio.App
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.stubs.backend.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteServiceTest {

    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun aRouteComesAsTheGeoPointsOfItsLine() {
        val component = (RuntimeEnvironment.getApplication() as App).component!!
        component.googleApiUrl = backend.url()

        val route = component.routeService.route(GeoPoint(48.2082, 16.3738), GeoPoint(48.1103, 16.5697)).blockingGet()!!

        // The stand-in drives along the meridian first, then along the parallel.
        assertEquals(listOf(GeoPoint(48.2082, 16.3738), GeoPoint(48.1103, 16.3738), GeoPoint(48.1103, 16.5697)), route.points)
    }
}
