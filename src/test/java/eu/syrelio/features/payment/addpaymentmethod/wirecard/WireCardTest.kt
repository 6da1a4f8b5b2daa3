/*
 * Tests the card page that adds a credit card. One test walks from the drawer's payment entry
 * through the overview and the method-type list to WireCardActivity; the other opens that page
 * directly with the backend's credit card type. Robolectric's WebView does not run the page's
 * script, so submitOnPage does the page's part over HTTP and hands the answer to the page's
 * JavaScript bridge. Activity results are passed between the screens by hand with receiveResult.
 */
package eu.syrelio.features.payment.addpaymentmethod.wirecard

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.payment.PaymentMethodType
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.payment.addpaymentmethod.list.NewPaymentMethodListActivity
import eu.syrelio.features.payment.overview.PaymentActivity
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import eu.syrelio.stubs.backend.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Adding a card on the backend's card page, from the drawer's payment entry. */
@RunWith(RobolectricTestRunner::class)
class WireCardTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start()
    /**
     * Signs in within the field initializer, right after the backend is started for this test
     * instance.
     */
    private val home = HomeStart(app, backend).apply { signIn() }

    @After
    fun stopBackend() = backend.stop()

    private fun <T : Activity> start(type: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(type, intent).setup().get()


    /**
     * What the page does under a WebView: it is loaded with the app's headers, its form posts the
     * number with the page's key, and the answer goes to the bridge.
     */
    private fun submitOnPage(page: WireCardActivity, number: String) {
        val web = shadowOf(page.findViewById<WebView>(R.id.webView))
        val url = await { web.lastLoadedUrl }
        // The first request fetches the page with the same extra headers the WebView was given, so
        // the backend serves it as it would to the app.
        val html = (URL(url).openConnection() as HttpURLConnection).run {
            web.lastAdditionalHttpHeaders.forEach { (name, value) -> setRequestProperty(name, value) }
            inputStream.reader().readText()
        }
        // The key is taken from the page's text, and the !! fails the test if the page carries
        // none.
        val key = Regex("key: '(\\w+)'").find(html)!!.groupValues[1]
        // The second request posts the key and the number as JSON to the same URL, and its body
        // becomes the answer the bridge receives.
        val answer = (URL(url).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.write("""{"key": "$key", "number": "$number"}""".toByteArray())
            inputStream.reader().readText()
        }
        (web.getJavascriptInterface("app") as WireCardActivity.JavascriptBridge).submitWirecardResult(answer)
    }

    @Test
    fun aCardAddedOnItsPageIsANewPaymentMethodInTheOverview() {
        val maps = home.launch().get()
        maps.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_payment, 0)
        val payment = start(PaymentActivity::class.java, shadowOf(maps).nextStartedActivity)
        shadowOf(payment).clickMenuItem(R.id.menuAdd)
        val add = shadowOf(payment).nextStartedActivityForResult.intent
        val list = start(NewPaymentMethodListActivity::class.java, add)
        val types = list.findViewById<ListView>(R.id.list)
        // Waits until the type list contains the Credit card entry, then takes its position.
        val card = await { (0 until types.count).firstOrNull { types.adapter.getItem(it) == "Credit card" } }
        types.performItemClick(types, card, 0)
        val cardIntent = shadowOf(list).nextStartedActivityForResult.intent
        val page = start(WireCardActivity::class.java, cardIntent)
        assertEquals("Credit card", page.title)

        submitOnPage(page, "4242 4242 4242 4242")

        waitUntil { page.isFinishing }
        // Robolectric does not deliver results between activities, so the page's result is fed to
        // the list, and the list's result to the overview, by hand.
        shadowOf(list).receiveResult(cardIntent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(payment).receiveResult(add, Activity.RESULT_OK, shadowOf(list).resultIntent)
        // The new card shows by the last four digits of 4242 4242 4242 4242.
        waitUntil { "Card •••• 4242" in payment.findViewById<View>(R.id.methodsList).texts() }
    }

    @Test
    fun aRefusedNumberShowsThePagesMessageAndAddsNothing() {
        val type = app.getTaxiBackendApi().paymentMethodTypes.blockingGet().paymentMethodTypes!!.first(PaymentMethodType::isCreditCard)
        val page = start(WireCardActivity::class.java, WireCardActivity.createIntent(app, type))

        submitOnPage(page, "1234 5678 9012 3456")

        val dialog = await { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals("This is not a valid card number.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Closing the refusal leaves the page cancelled, and BAR stays the only method at the
        // backend.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
        assertEquals(listOf("BAR"), app.getTaxiBackendApi().paymentMethods.blockingGet().paymentMethods.map { it.id })
    }
}
