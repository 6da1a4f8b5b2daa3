/*
 * Tests the saved-places feature under Robolectric against a stub backend that each test starts on
 * construction and stops afterwards. The first two tests drive BookmarksPresenterImpl with a
 * recording Screen, wait until the expected callback names appear, and then read the backend's
 * stored bookmarks through the App's API. The others test the UI pieces on their own. They inflate
 * the label dialog inside a themed host activity and check its OK button and how it survives
 * recreation. They also bind the adapter's rows and click them to see which bookmarks reach the
 * listener. The presenter and API are lazy, so they are built on first use, which in those tests
 * comes after signIn.
 */
package eu.syrelio.features.menu.bookmarks

import android.view.View
import com.squareup.moshi.Types
import eu.syrelio.App
import eu.syrelio.api.model.Address
import eu.syrelio.api.model.AllowedZip
import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.Bookmark
import eu.syrelio.api.model.BookmarkCategory
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import eu.syrelio.R
import eu.syrelio.features.menu.bookmarks.dialogs.BookmarkLabelDialog

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * JUnit builds a new instance for every test method, so each test gets its own backend, and
     * stopBackend stops it after the test.
     */
    private val backend = StubBackend.start()
    private val api by lazy { app.getTaxiBackendApi() }

    @After
    fun stopBackend() = backend.stop()

    /** The places screen: each call by name, and what the dialogs were given. */
    private class Screen : BookmarksView {
        // Callback names in arrival order, never cleared. Position-carrying calls are stored as
        // "updated 0" or "deleted 0", and a repeated callback appears once per call, which the
        // address test counts.
        val calls = ArrayList<String>()
        // Keeps the last list handed to showCategoryDialog so the test can pick a category from
        // what the presenter offered.
        var categories: List<BookmarkCategory> = emptyList()
        override fun showPickupHintDialog(pickupHint: String?) { calls += "hintDialog" }
        override fun showBookmarks(bookmarks: List<Bookmark>) { calls += "bookmarks" }
        override fun showBookmarkMenu(anchorView: View) { calls += "menu" }
        override fun onPlaceCreated() { calls += "created" }
        override fun showError(error: BackendError?) { calls += "error" }
        override fun showConnectionError() { calls += "connectionError" }
        override fun onBookmarkSelected(bookmark: Bookmark) { calls += "selected" }
        override fun onPlaceDeleted(position: Int) { calls += "deleted $position" }
        // Progress callbacks are left out of calls, so the waits never depend on them.
        override fun showProgress() {}
        override fun hideProgress() {}
        override fun onPlaceUpdated(bookmark: Bookmark, position: Int) { calls += "updated $position" }
        override fun showEmptyState() { calls += "empty" }
        override fun showLabelDialog(bookmark: Bookmark) { calls += "labelDialog" }
        override fun showList() { calls += "list" }
        override fun showCategoryDialog(categories: List<BookmarkCategory>) { calls += "categories"; this.categories = categories }
    }

    private val screen = Screen()
    /**
     * The cache is created under "bookmarks.cache" with the Moshi type List<Bookmark>, so it holds
     * the presenter's list of bookmarks.
     */
    private val presenter by lazy {
        BookmarksPresenterImpl(app, app.component!!.cacheFactory.create("bookmarks.cache",
            Types.newParameterizedType(List::class.java, Bookmark::class.java)), screen, api)
    }

    /**
     * Only the street and latitude vary. Longitude and locality are fixed, so two addresses differ
     * by street and latitude alone.
     */
    private fun address(street: String, latitude: Double) = Address().apply {
        streetName = street; this.latitude = latitude; longitude = 16.37; locality = "Wien"
    }

    /**
     * Reads the backend's copy directly with a blocking call, independent of what the presenter
     * holds in memory.
     */
    private fun held() = api.getBookmarks().blockingGet()

    /**
     * Selects a new bookmark, labels it and saves it, then waits for "created". Reloading and
     * waiting for "list" fills getBookmarks(), so the menu calls that follow can select the saved
     * place. This wait only means something once per test, because "list" stays in calls.
     */
    private fun addPlace(label: String) {
        presenter.addBookmark(Bookmark(address("Stephansplatz", 48.2085)))
        presenter.updateLabel(label)
        presenter.saveSelectedBookmark()
        waitUntil { "created" in screen.calls }
        presenter.loadBookmarks()
        waitUntil { "list" in screen.calls }
    }

    @Test
    fun placesAreAddedRenamedAndDeletedAtTheBackend() {
        HomeStart(app, backend).signIn()
        addPlace("Cathedral")
        assertEquals(listOf("Cathedral"), held().map { it.label })

        // Selects the only bookmark at position 0 as the target of the later category, label, save
        // and delete calls. The fresh View serves only as the menu anchor.
        presenter.onBookmarkMenuClicked(View(app), presenter.getBookmarks().single(), 0)
        presenter.changeCategory()
        waitUntil { "categories" in screen.calls }
        // The category comes from the list the presenter passed to showCategoryDialog, not one
        // built in the test.
        presenter.updateCategory(screen.categories.first { it.id == "ARBEIT" })
        presenter.updateLabel("Office")
        // Saving a bookmark that already exists reports onPlaceUpdated with its position rather
        // than onPlaceCreated, hence the wait on "updated 0".
        presenter.saveSelectedBookmark()
        waitUntil { "updated 0" in screen.calls }
        assertEquals("Office", held().single().label)
        assertEquals("ARBEIT", held().single().categoryId)

        // Acts on the bookmark still selected by the menu click above.
        presenter.deleteSelectedBookmark()
        waitUntil { "deleted 0" in screen.calls }
        assertTrue(held().isEmpty())
    }

    @Test
    fun aPlaceMovedToAnotherAddressKeepsItsLabelCategoryAndHint() {
        HomeStart(app, backend).signIn()
        addPlace("Home")
        presenter.onBookmarkMenuClicked(View(app), presenter.getBookmarks().single(), 0)
        // Setting the pickup hint saves on its own, with no saveSelectedBookmark call, and reports
        // "updated 0".
        presenter.updatePickupHint("Gate 2")
        waitUntil { "updated 0" in screen.calls }

        presenter.updateAddress(address("Westbahnhof", 48.1966))
        // "updated 0" is already present from the hint, so the test waits for a second occurrence.
        waitUntil { screen.calls.count { it == "updated 0" } == 2 }

        val place = held().single()
        assertEquals("Westbahnhof", place.streetName)
        assertEquals(48.1966, place.latitude, 1e-6)
        assertEquals("Home", place.label)
        assertEquals("Gate 2", place.text)
        // No category was chosen in this test, so this is the category the place got through
        // addPlace, and it must survive the move.
        assertEquals("SONSTIGES", place.categoryId)
    }

    /**
     * Sets the app theme before super.onCreate, so AppCompat dialogs shown from this activity
     * inflate with an AppCompat theme.
     */
    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
    }

    @Test
    fun theLabelDialogTakesALabelOnlyOnceOneIsTyped() {
        val screen = Robolectric.buildActivity(Host::class.java).setup().get()
        val labels = ArrayList<String>()
        BookmarkLabelDialog.newInstance().apply {
            setBookmark(Bookmark(address("Stephansplatz", 48.2085)))
            setListener { labels += it }
        }.show(screen.supportFragmentManager, null)
        // Runs the pending fragment transaction so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<BookmarkLabelDialog>().single().dialog as AlertDialog
        val ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

        // With the input empty the positive button stays disabled, and setting text enables it.
        assertEquals(false, ok.isEnabled)
        dialog.findViewById<EditText>(R.id.labelInput)!!.setText("Cathedral")
        assertEquals(true, ok.isEnabled)
        ok.performClick()
        // Lets the click's work on the main looper finish before the listener's collected labels
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Cathedral"), labels)
    }

    @Test
    fun theLabelDialogIsRebuiltWithItsScreen() {
        val controller = Robolectric.buildActivity(Host::class.java).setup()
        BookmarkLabelDialog.newInstance().apply { setBookmark(Bookmark(address("Stephansplatz", 48.2085))) }
            .show(controller.get().supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()

        // Destroys and rebuilds the activity. The fragment manager restores the dialog fragment,
        // and there must be exactly one afterwards, with no duplicate.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.filterIsInstance<BookmarkLabelDialog>().size)
    }

    @Test
    fun aPlaceOutsideTheAllowedZipsCannotBePicked() {
        val inside = Bookmark(address("Stephansplatz", 48.2085)).apply { zip = "1010" }
        val outside = Bookmark(address("Hauptplatz", 48.30)).apply { zip = "4020" }
        // Builds the allowed zip from JSON with a plain Moshi adapter, so the test depends on that
        // JSON field name mapping onto AllowedZip.
        val zip = com.squareup.moshi.Moshi.Builder().build().adapter(AllowedZip::class.java).fromJson("""{"plz":"1010"}""")!!
        val picked = ArrayList<Bookmark>()
        val adapter = BookmarksAdapter(false, listOf(zip), false).apply {
            setListener(object : BookmarksAdapter.BookmarkItemListener {
                override fun onMenuClicked(view: View, bookmark: Bookmark, position: Int) {}
                override fun onItemClicked(bookmark: Bookmark) { picked += bookmark }
            })
            setItems(listOf(inside, outside))
        }
        // Uses a themed context so the row layout can inflate outside an activity.
        val parent = android.widget.FrameLayout(android.view.ContextThemeWrapper(app, R.style.AppTheme))
        (0..1).forEach { position ->
            adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position) }.itemView.performClick()
        }
        assertEquals(listOf(inside), picked)
    }
}
