/*
 * Runs menu and drawer screens against a fresh backend. Before each test the backend starts and a
 * user signs in, and the backend is stopped after each test. Tests that need the backend to fail
 * stop it, then start a new one on the same port to bring it back. Helpers create an order with an
 * assigned driver, read it until it carries a rating option, give stars by touch, and open the
 * places screen at a position. Results are checked on the screens, in the backend's answers and in
 * the shared preferences.
 */
package eu.syrelio.features.menu

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.processphoenix.ProcessPhoenix
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.order.FavoriteDriverData
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.Address
import eu.syrelio.common.LocaleSettings
import eu.syrelio.features.dataprivacy.UrlLoadingActivity
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.menu.favoritedriver.FavoriteDriverActivity
import eu.syrelio.features.menu.help.HelpActivity
import eu.syrelio.features.migration.Migration
import eu.syrelio.features.migration.UpdateReceiver
import eu.syrelio.features.settings.locale.ChangeLocaleActivity
import eu.syrelio.features.support.SupportCallActivity
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import android.app.Activity
import android.view.MotionEvent
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import eu.syrelio.api.model.order.CriteriaRating
import eu.syrelio.api.model.order.OptionRating
import eu.syrelio.features.order.rating.OrderRatingActivity
import eu.syrelio.features.poi.PoiActivity
import eu.syrelio.stubs.playcore.ShadowReviewManagerFactory
import javax.inject.Provider

/** The drawer's help, favourite drivers and language, the support call, rating, places nearby and the update migrations, through the App and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class MenuScreensTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * A lateinit var because some tests replace the backend with one restarted on the same port;
     * the After method stops whichever one is current.
     */
    private lateinit var backend: StubBackend
    /**
     * A getter, so each use fetches the API from the app again rather than keeping one instance.
     */
    private val api get() = app.getTaxiBackendApi()

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        HomeStart(app, backend).signIn()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Lays out the list so its children exist, then reads each row: a row that is a TextView gives
     * its own text, any other row the text of its driverLabel view.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(0, 0); layout(0, 0, 1000, 2000)
        return (0 until childCount).map { (getChildAt(it) as? TextView ?: getChildAt(it).findViewById(R.id.driverLabel)).text.toString() }
    }

    private fun orderWithDriver(): String {
        val start = Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738)
        val destination = Address.empty().copy(streetName = "Flughafenstraße", latitude = 48.1103, longitude = 16.5697)
        // The order has a start ("A-ADR") and a destination ("Z-ADR").
        val id = api.createOrder(NewOrder("TAXI", listOf(OptionValueAddress("A-ADR", start), OptionValueAddress("Z-ADR", destination)))).blockingGet().id
        api.getOrder(id).blockingGet() // a taxi is assigned
        return id
    }

    @Test
    fun helpShowsTheBackendsTopicsWhoseSubTopicOpensItsPageAndClosesThisLevel() {
        val screen = Robolectric.buildActivity(HelpActivity::class.java, HelpActivity.newIntent(app)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the backend's topics are in the adapter, before they are laid out and read.
        waitUntil { list.adapter!!.itemCount > 0 }
        val titles = list.texts()
        assertTrue(titles.toString(), "Your account" in titles)

        // The row index equals the title's index, because texts() reads the children in order.
        list.getChildAt(titles.indexOf("Your account")).performClick()

        // The sub-level runs as a new HelpActivity, built from the intent the top level started.
        val sub = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val subList = sub.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("Forgot your password?", "Verifying your phone number"), subList.texts())
        assertEquals("Your account", sub.title)
        subList.getChildAt(0).performClick()
        assertEquals(UrlLoadingActivity::class.java.name, shadowOf(sub).nextStartedActivity.component!!.className)
        // Opening a page also finishes this sub-level.
        assertTrue(sub.isFinishing)
    }

    @Test
    fun aFailedHelpLoadShowsTheErrorViewAndRetryLoadsTheTopics() {
        // The port is kept so the restarted backend listens where the app already points.
        val port = java.net.URI(backend.url()).port
        backend.stop()
        val screen = Robolectric.buildActivity(HelpActivity::class.java, HelpActivity.newIntent(app)).setup().get()
        waitUntil { screen.findViewById<android.view.View>(R.id.errorView).isShown }
        // While the error view is shown, the progress view is hidden.
        assertTrue(!screen.findViewById<android.view.View>(R.id.progressView).isShown)
        backend = StubBackend.start(port)

        screen.findViewById<Button>(R.id.retryButton).performClick()

        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount > 0 && list.isShown }
    }

    @Test
    fun favouriteDriversAreListedAndRenamedAtTheBackend() {
        val orderId = orderWithDriver()
        // The driver is saved as a favourite with the label "Max" through the "STAMMFAHRER"
        // option.
        api.updateFavoriteDriver(orderId, OrderUpdate.ofValue("STAMMFAHRER", FavoriteDriverData("Max"), FavoriteDriverData::class.java)).blockingAwait()

        val screen = Robolectric.buildActivity(FavoriteDriverActivity::class.java, FavoriteDriverActivity.createIntent(app)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Max"), list.texts())

        list.getChildAt(0).findViewById<Button>(R.id.editButton).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The rename dialog's input is set directly before its positive button confirms it.
        dialog.findViewById<TextView>(R.id.input)!!.text = "Maxi"
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

        // Waits until the backend and the list both hold the new label.
        waitUntil { api.getFavoriteDrivers().blockingGet().single().label == "Maxi" && list.texts() == listOf("Maxi") }
    }

    @Test
    fun choosingALanguageAndItsRegionSavesThatLocaleAndRestartsTheApp() {
        val screen = Robolectric.buildActivity(ChangeLocaleActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val languages = list.texts()
        // The device language comes first, followed by the languages.
        assertEquals(listOf("Device language", "Deutsch", "English"), languages)

        // Index 1 is "Deutsch".
        list.getChildAt(1).performClick()
        // German has several regions: the region list comes first
        assertEquals("Deutsch", screen.title)
        val regions = list.texts()
        assertTrue(regions.toString(), "Österreich" in regions)
        list.getChildAt(regions.indexOf("Österreich")).performClick()

        // The choice is stored as the tag "de-AT" under LocaleSettings.KEY.
        val saved = app.getSharedPreferences(LocaleSettings.PREFERENCES, 0).getString(LocaleSettings.KEY, null)
        assertEquals("de-AT", saved)
        // The app is restarted through ProcessPhoenix once the locale is saved.
        assertEquals(ProcessPhoenix::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // after the restart the screens run in it
        val restarted = Robolectric.buildActivity(ChangeLocaleActivity::class.java).setup().get()
        // An activity built after the restart runs in the saved locale.
        assertEquals(java.util.Locale("de", "AT"), restarted.resources.configuration.locales[0])
        assertEquals("de", java.util.Locale.getDefault().language) // the language the backend is sent
        val home = HomeStart(app, backend).launch().get()
        // The home screen's history entry comes out in German.
        assertEquals("Fahrten", home.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigation_view).menu.findItem(R.id.menu_history).title.toString())
    }

    @Test
    fun backLeavesTheRegionListForTheLanguageList() {
        val screen = Robolectric.buildActivity(ChangeLocaleActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // texts() is called only to lay the rows out, so that the click below has a child to hit.
        list.texts()
        list.getChildAt(1).performClick()

        // Back from the region list returns to the three languages and leaves the screen open.
        screen.onBackPressed()

        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun theSupportCallDialsTheSupportNumber() {
        val screen = Robolectric.buildActivity(SupportCallActivity::class.java,
            SupportCallActivity.createIntent(app, "A-1234", "+431234567")).setup().get()
        // The support id passed in the intent is shown on the screen.
        assertEquals("A-1234", screen.findViewById<TextView>(R.id.tvSupportID).text)

        screen.findViewById<Button>(R.id.btCallSupport).performClick()

        val dial = shadowOf(screen).nextStartedActivity
        // ACTION_DIAL opens the dialer with the number filled in; the call itself is not placed.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+431234567", dial.dataString)
    }

    @Test
    fun anUpdateRunsEveryMigrationAboveTheLastOneOnce() {
        val ran = mutableListOf<Int>()
        // Each Provider gives a migration that records its own number when it runs.
        fun migration(number: Int) = Provider<Migration> { object : Migration { override fun run() { ran += number } } }
        app.component!!.migrations = mapOf(1 to migration(1), 2 to migration(2), 3 to migration(3))
        val update = Intent(Intent.ACTION_MY_PACKAGE_REPLACED)

        // Two update broadcasts are sent. The first runs migrations 1, 2 and 3. The second finds
        // none above the last one run, so the list stays [1, 2, 3] rather than being doubled.
        UpdateReceiver().onReceive(app, update)
        UpdateReceiver().onReceive(app, update)

        assertEquals(listOf(1, 2, 3), ran)
    }

    private fun finishedOrder(): Pair<String, OptionRating> {
        val id = orderWithDriver()
        repeat(3) { api.getOrder(id).blockingGet() }
        // single() throws unless the order holds exactly one rating option.
        return id to api.getOrder(id).blockingGet().options.filterIsInstance<OptionRating>().single()
    }

    private fun rate(screen: Activity, criterion: Int, stars: Int) {
        // The criterion index selects the child of criteriaContainer, whose rating bar is used.
        val bar = screen.findViewById<android.view.ViewGroup>(R.id.criteriaContainer).getChildAt(criterion).findViewById<SimpleRatingBar>(R.id.ratingBar)
        // The bar is measured and laid out so that its width is known for the touch position.
        bar.measure(0, 0); bar.layout(0, 0, bar.measuredWidth, bar.measuredHeight)
        // width * (stars - 0.5) / 5 is the middle of the wanted star; for a 500 px bar and 2
        // stars, x is 150, inside the second star.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.width * (stars - 0.5f) / 5, 1f, 0))
    }

    @Test
    @Config(shadows = [ShadowReviewManagerFactory::class])
    fun theLegacyRatingSendsTheStarsAndReturnsThem() {
        val (orderId, option) = finishedOrder()
        val controller = Robolectric.buildActivity(OrderRatingActivity::class.java, OrderRatingActivity.createIntent(app, option, orderId)).setup()
        val screen = controller.get()
        rate(screen, 0, 5)
        rate(screen, 1, 5)

        // Saving is done through the menu item, which sends the ratings and closes the screen.
        shadowOf(screen).clickMenuItem(R.id.menuSave)

        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        @Suppress("UNCHECKED_CAST")
        val returned = shadowOf(screen).resultIntent.getSerializableExtra("data") as List<CriteriaRating>
        assertEquals(listOf(5, 5), returned.map { it.rating })
        // Reading the order back shows what the backend stored.
        val sent = api.getOrder(orderId).blockingGet().options.filterIsInstance<OptionRating>().single().ratingCriteriaList
        assertEquals(listOf(5, 5), sent.map { it.value })
    }

    @Test
    fun aLowRatingAsksForAReasonThatIsSentWithIt() {
        val (orderId, option) = finishedOrder()
        val screen = Robolectric.buildActivity(OrderRatingActivity::class.java, OrderRatingActivity.createIntent(app, option, orderId)).setup().get()
        // Two stars on the second criterion open a sheet of reasons, as the latest dialog.
        rate(screen, 1, 2)
        val sheet = ShadowDialog.getLatestDialog()
        val reasons = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        reasons.measure(0, 0); reasons.layout(0, 0, 1000, 2000)
        reasons.getChildAt(0).performClick() // "Not clean"
        assertEquals("Not clean", screen.findViewById<android.view.ViewGroup>(R.id.criteriaContainer).getChildAt(1).findViewById<TextView>(R.id.tvSelectedReason).text.toString())

        shadowOf(screen).clickMenuItem(R.id.menuSave)

        waitUntil { screen.isFinishing }
        val sent = api.getOrder(orderId).blockingGet().options.filterIsInstance<OptionRating>().single().ratingCriteriaList
        // The first criterion was not rated, so it is sent as 0.
        assertEquals(listOf(0, 2), sent.map { it.value })
        assertEquals("DIRTY", sent[1].reason)
    }

    private fun poiScreen(latitude: Double, longitude: Double): Activity {
        // Only the street name and the coordinates are set on the position.
        val position = Address.empty().copy(streetName = "Graben", latitude = latitude, longitude = longitude)
        return Robolectric.buildActivity(PoiActivity::class.java, PoiActivity.createIntent(app, position)).setup().get()
    }

    @Test
    fun thePlacesNearAPositionAreListedNearestFirstAndOneIsPickedWithItsAddress() {
        val screen = poiScreen(48.2084, 16.3725)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        fun names(): List<String> {
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.poiName)?.text?.toString() }
        }
        waitUntil { names().isNotEmpty() }
        // The places are listed nearest first.
        assertEquals(listOf("Stephansdom", "Haas-Haus", "Pestsäule", "Wiener Staatsoper"), names())

        list.getChildAt(0).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The picked address carries both the place's name and its street.
        val picked = shadowOf(screen).resultIntent.getSerializableExtra("address") as Address
        assertEquals("Stephansdom", picked.poiName)
        assertEquals("Stephansplatz", picked.streetName)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun noPlaceNearbyShowsTheEmptyRow() {
        // No places lie near this position, so the list shows the single empty row.
        val screen = poiScreen(47.0, 15.4)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil {
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            (list.getChildAt(0) as? TextView)?.text?.toString() == "No places nearby"
        }
    }

    @Test
    fun aFailedSearchShowsTheErrorRowWhichTriesAgain() {
        // The port is kept so the backend can come back where the app expects it.
        val port = java.net.URI(backend.url()).port
        backend.stop()
        val screen = poiScreen(48.2084, 16.3725)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        fun first(): String? {
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            // The first row is either a plain TextView (the error or empty row) or a place row,
            // read through poiName.
            return list.getChildAt(0)?.let { (it as? TextView)?.text ?: it.findViewById<TextView>(R.id.poiName)?.text }?.toString()
        }
        waitUntil { first() == "The places could not be loaded. Tap to try again." }
        backend = StubBackend.start(port)

        // Tapping the error row starts the search again.
        list.getChildAt(0).performClick()

        waitUntil { first() == "Stephansdom" }
    }

    @Test
    fun theDeviceLanguageClearsTheSavedLocale() {
        // A German locale is saved first, so the list opens with "Deutsch" checked.
        LocaleSettings.setLocale(app, java.util.Locale("de", "AT"))
        val screen = Robolectric.buildActivity(ChangeLocaleActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        list.texts()
        assertTrue((list.getChildAt(1) as android.widget.CheckedTextView).isChecked) // Deutsch

        list.getChildAt(0).performClick()

        // Choosing the device language removes the saved key rather than storing a value.
        assertEquals(null, app.getSharedPreferences(LocaleSettings.PREFERENCES, 0).getString(LocaleSettings.KEY, null))
    }

    @Test
    fun favouriteDriversLoadedOnceAreShownFromTheCacheWhenTheBackendIsDown() {
        api.updateFavoriteDriver(orderWithDriver(), OrderUpdate.ofValue("STAMMFAHRER", FavoriteDriverData("Max"), FavoriteDriverData::class.java)).blockingAwait()
        // The first visit loads the favourite drivers while the backend is up.
        val first = Robolectric.buildActivity(FavoriteDriverActivity::class.java).setup().get()
        waitUntil { first.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        backend.stop()

        // With the backend stopped, the second visit still shows "Max", which must come from the
        // cache.
        val again = Robolectric.buildActivity(FavoriteDriverActivity::class.java).setup().get()

        assertEquals(listOf("Max"), again.findViewById<RecyclerView>(R.id.recyclerView).texts())
    }

    @Test
    fun favouriteDriversThatCannotBeLoadedWithNothingCachedEndInTheEmptyView() {
        backend.stop()
        val screen = Robolectric.buildActivity(FavoriteDriverActivity::class.java).setup().get()

        // When nothing can be loaded and nothing is cached, the empty view shows and the progress
        // bar is hidden.
        waitUntil { screen.findViewById<View>(R.id.emptyView).isShown }
        assertFalse(screen.findViewById<View>(R.id.progressBar).isShown)
    }
}
