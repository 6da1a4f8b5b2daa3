/*
 * Tests the order rating screen end to end. Each test signs in, creates an order, reads it until
 * it is over, and then opens the maps activity with a rating intent; the RateOrderFragment is
 * awaited in the home fragment's R.id.content. Stars are given by dispatching raw touches to the
 * rating bars. The tests check what the backend stores, the app-rating prompt that follows, the
 * reason picker that a low rating opens, and that a failing favourite-label request is logged
 * rather than raised.
 */
package eu.syrelio.features.maps.rating

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValueAddress
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.MapEvent
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.UserMapFragment
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.ratingsOf
import eu.syrelio.stubs.backend.waitUntil
import eu.syrelio.stubs.playcore.ShadowReviewManagerFactory
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReviewManagerFactory::class])
class RateOrderTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    private val start = HomeStart(app, backend)

    @After
    fun stopBackend() = backend.stop()

    /** Ann's ride that is over: each look at an order moves it one status on. */
    private fun finishedOrder(): String {
        start.signIn()
        val api = app.getTaxiBackendApi()
        val id = api.createOrder(NewOrder("TAXI", listOf(
            OptionValueAddress("A-ADR", Address.empty().copy(streetName = "Stephansplatz", latitude = 48.2082, longitude = 16.3738))))).blockingGet().id
        repeat(4) { api.getOrder(id).blockingGet() }
        return id
    }

    /** A tap on the bar's right end, as a finger gives five stars. */
    private fun tapLastStar(stars: RatingBar) {
        // width - 1 is the last pixel still inside the bar, so the touch lands on the last star;
        // for a 500 px bar, x is 499 and y is half the height.
        val x = stars.width - 1f
        val y = stars.height / 2f
        // Both a down and an up event are sent at the same point, as a single tap gives them.
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * The home fragment is looked up anew on each call, so the helper reads whatever screen it
     * holds at that moment.
     */
    private fun home(activity: MapsActivity) = activity.supportFragmentManager.findFragmentById(R.id.user_map) as UserMapFragment

    /** The home opened on [orderId]'s rating, as a rating notification opens it, and its rating screen. */
    private fun openRating(orderId: String): Pair<MapsActivity, RateOrderFragment> {
        val activity = Robolectric.buildActivity(MapsActivity::class.java, MapsActivity.createRatingIntent(app, orderId)).setup().get()
        // The safe cast yields null until the rating screen is shown, so await retries until then.
        return activity to await { home(activity).childFragmentManager.findFragmentById(R.id.content) as? RateOrderFragment }
    }

    @Test
    fun fiveStarsForEachCriterionReachTheBackend() {
        val orderId = finishedOrder()
        val (activity, screen) = openRating(orderId)
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out inside the wait makes the RecyclerView create view holders,
        // which findViewHolderForAdapterPosition below needs.
        waitUntil {
            list.measure(0, 0)
            list.layout(0, 0, 1000, 3000)
            list.adapter!!.itemCount == 3
        }

        // Positions 1 and 2 hold the two criteria; each one gets five stars.
        for (position in 1..2) {
            val stars = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<RatingBar>(R.id.rating_bar)
            tapLastStar(stars)
        }
        screen.requireView().findViewById<View>(R.id.action_send).performClick()

        // Two entries at the backend means that each rated criterion was sent.
        waitUntil { backend.ratingsOf(orderId).size == 2 }
        // Then the prompt to rate the app, once; later goes back to ordering.
        val prompt = await { home(activity).childFragmentManager.findFragmentById(R.id.content) as? RateAppFragment }
        prompt.requireView().findViewById<View>(R.id.action_later).performClick()
        // Waits until the home's last screen event is OpenUri(null), the event emitted after
        // "later".
        waitUntil { (home(activity).homeViewModel.screenEvents as BehaviorRelay).value == MapEvent.OpenUri(null) }
        // After the prompt has been shown once it is no longer due.
        assertFalse(PromptStorage(app).isDue)
    }

    @Test
    fun aLowRatingAsksWhyAndSendsTheReason() {
        val orderId = finishedOrder()
        val (activity, screen) = openRating(orderId)
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil {
            list.measure(0, 0)
            list.layout(0, 0, 1000, 3000)
            list.adapter!!.itemCount == 3
        }

        // Two of five stars for the vehicle.
        val stars = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<RatingBar>(R.id.rating_bar)
        // 0.35 of the width over five stars is 1.75 star widths, inside the second star; for a 500
        // px bar x is 175, which gives the 2.0 checked below.
        val x = stars.width * 0.35f
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1f, 0))
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1f, 0))
        // The low rating starts the reason picker for a result; its answer is fed back with the
        // reason id "DIRTY".
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SelectMessageActivity::class.java.name, picker.intent.component!!.className)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("id", "DIRTY"))
        screen.requireView().findViewById<View>(R.id.action_send).performClick()

        waitUntil { backend.ratingsOf(orderId).isNotEmpty() }
        // The vehicle rating is stored under "FAHRZEUG" as a map, holding the stars in "bewertung"
        // and the reason in "negativgrund_id".
        val rating = backend.ratingsOf(orderId).getValue("FAHRZEUG") as Map<*, *>
        assertEquals(2.0, (rating["bewertung"] as Number).toDouble(), 0.0)
        assertEquals("DIRTY", rating["negativgrund_id"])
    }

    @Test
    fun aDriversFavouriteLabelThatTheBackendCannotTakeIsOnlyLogged() {
        val (_, screen) = openRating(finishedOrder())
        val favorite = screen.requireView().findViewById<View>(R.id.action_add_favorite)
        // Waits until the favourite button is shown, since the screen fills it in only after
        // loading.
        waitUntil { favorite.isShown }
        favorite.performClick()

        val failures = mutableListOf<Throwable>()
        // Collects any error that RxJava could not deliver, instead of letting it go to the
        // default handler.
        RxJavaPlugins.setErrorHandler { failures += it }
        ShadowLog.clear()
        // The backend is stopped before the label is confirmed, so the request sent by the
        // dialog's positive button fails.
        backend.stop()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for whichever comes first: an undeliverable Rx error, or an error-level log whose
        // tag contains "ErrorLogger".
        waitUntil { failures.isNotEmpty() || ShadowLog.getLogs().any { it.type == Log.ERROR && "ErrorLogger" in it.tag } }
        // Resets the global handler so that later tests run with the default one.
        RxJavaPlugins.setErrorHandler(null)
        // No collected failures means the failed request ended in the log only.
        assertEquals(emptyList<Throwable>(), failures)
    }
}
