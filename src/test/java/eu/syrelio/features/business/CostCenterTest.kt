/*
 * Runs the cost-centre screens through the real App, its database and the stub backend. Before
 * each test a user is signed in and two centres are created on the server. Screens are then built
 * and waited on with await and waitUntil, because their rows arrive asynchronously. The tests
 * cover picking a centre and later finding a last-used section, creating a centre from an
 * unmatched search term through the creation screen, and an exact match that hides the creation
 * row.
 */
package eu.syrelio.features.business

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.business.CreateCostCenter
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Picking and creating a business cost centre, through the App, its database and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class CostCenterTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend

    @Before
    fun signIn() {
        // The stub is started before HomeStart, so the sign-in talks to it.
        backend = StubBackend.start()
        HomeStart(app, backend).signIn()
        val api = app.getTaxiBackendApi()
        // blockingFirst waits for each creation to finish, so both centres exist before any screen
        // loads.
        api.createCostCenter(CreateCostCenter("Marketing", "Fairs")).blockingFirst()
        api.createCostCenter(CreateCostCenter("Sales", null)).blockingFirst()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Only the rows currently attached to the RecyclerView are searched, so a row that is not
     * bound counts as absent.
     */
    private fun rowWithText(screen: Activity, text: String): View? {
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> row.texts().any { it == text } }
    }


    @Test
    fun pickingAServerCentreReturnsItAndListsItAsLastUsed() {
        val screen = Robolectric.buildActivity(CostCenterSelectionActivity::class.java,
                CostCenterSelectionActivity.createIntent(app)).setup().get()

        // Rows load asynchronously, so the test waits for the row before clicking it.
        await { rowWithText(screen, "Sales") }.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val picked = shadowOf(screen).resultIntent.getParcelableExtra<SelectedCostCenter>("cost_center")!!
        assertEquals("Sales", picked.costCenter)

        // the pick is stored as the centre's last usage, so the next screen lists it under "last used"
        val again = Robolectric.buildActivity(CostCenterSelectionActivity::class.java,
                CostCenterSelectionActivity.createIntent(app)).setup().get()
        // A header row with the last-used text is enough; which centre sits under it is not
        // checked.
        waitUntil { rowWithText(again, app.getString(R.string.business_cost_center_header_last_used)) != null }
    }

    @Test
    fun aSearchTermThatNoCentreHasIsCreatedAndReturned() {
        val selection = Robolectric.buildActivity(CostCenterSelectionActivity::class.java,
                CostCenterSelectionActivity.createIntent(app)).setup().get()
        // The test waits for the first load before typing, so the search is not applied to a list
        // that is still empty.
        await { rowWithText(selection, "Sales") }
        selection.findViewById<EditText>(R.id.etSearch).setText("Travel")

        await { rowWithText(selection, "Create \"Travel\"") }.performClick()
        // The creation screen is not launched automatically; its intent is taken from the
        // selection screen and the test builds the activity from it.
        val creationIntent = shadowOf(selection).nextStartedActivityForResult

        val creation = Robolectric.buildActivity(CostCenterCreationActivity::class.java, creationIntent.intent).setup().get()
        assertEquals("Travel", creation.findViewById<EditText>(R.id.name).text.toString())
        creation.findViewById<EditText>(R.id.description).setText("Trips")
        creation.findViewById<View>(R.id.action_save).performClick()
        waitUntil { creation.isFinishing }

        // The creation screen's result is handed back to the selection screen by hand, and the
        // selection screen then returns the created centre as its own result.
        shadowOf(selection).receiveResult(creationIntent.intent, shadowOf(creation).resultCode, shadowOf(creation).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(selection).resultCode)
        val created = shadowOf(selection).resultIntent.getParcelableExtra<SelectedCostCenter>("cost_center")!!
        assertEquals("Travel", created.costCenter)
        // The server's list now holds the new centre after the two created in setup.
        assertEquals(listOf("Marketing", "Sales", "Travel"),
                app.getTaxiBackendApi().getCostCenters().blockingFirst().map { it.costCenter })
    }

    @Test
    fun aTermThatMatchesACentreExactlyOffersNoCreation() {
        val selection = Robolectric.buildActivity(CostCenterSelectionActivity::class.java,
                CostCenterSelectionActivity.createIntent(app)).setup().get()
        await { rowWithText(selection, "Sales") }
        selection.findViewById<EditText>(R.id.etSearch).setText("Sales")
        // the local search finds the stored centre; the exact match hides the creation row
        waitUntil { rowWithText(selection, "Sales") != null && rowWithText(selection, "Marketing") == null }
        // This check comes only after the filter has applied, so it cannot pass merely because the
        // list has not updated yet.
        assertNull(rowWithText(selection, "Create \"Sales\""))
    }
}
