/*
 * Tests the payment screens against the stub backend with a signed-in user. It covers the overview
 * of methods, the voucher entry, the settlement-type sheet, choosing a default and deleting from a
 * row's menu, the round-up and tip settings, the first-method mode and the method picker. Helpers
 * add a card or a voucher straight through the API, so each test starts with known methods.
 * rowWithText finds rows by their visible text, and choose drives a row's popup menu. Most checks
 * read the backend afterwards through the API rather than trusting the screen alone.
 */
package eu.syrelio.features.payment

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.PaymentRequestInput
import eu.syrelio.api.model.order.PaymentMethod
import eu.syrelio.api.model.request.PaymentMethodRequest
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.payment.addpaymentmethod.coupon.input.NewCouponActivity
import eu.syrelio.features.payment.addpaymentmethod.list.NewPaymentMethodListActivity
import eu.syrelio.features.payment.methodselection.PaymentMethodSelectionActivity
import eu.syrelio.features.payment.overview.PaymentActivity
import eu.syrelio.stubs.backend.texts
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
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
import org.robolectric.shadows.ShadowDialog

/** The payment overview, adding a voucher, settlement types and picking a method, through the App and the stub backend. */
@RunWith(RobolectricTestRunner::class)
class PaymentScreensTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend
    private val api get() = app.getTaxiBackendApi()

    @Before
    fun signIn() {
        backend = StubBackend.start()
        HomeStart(app, backend).signIn()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Adds a card of type KARTE with a fixed auth code and returns the method the backend created;
     * the tests then look it up by its id and title.
     */
    private fun addCard(): PaymentMethod = api.addPaymentMethod(PaymentMethodRequest().apply {
        setPaymentMethodTypeID("KARTE"); setAuthCode("tok_4242")
    }).blockingGet().paymentMethod

    /**
     * Adds a voucher of type GUTSCHEIN by sending the code as the value of an input field named
     * code.
     */
    private fun addVoucher(code: String) = api.addPaymentMethod(PaymentMethodRequest().apply {
        setPaymentMethodTypeID("GUTSCHEIN")
        setPaymentInput(PaymentRequestInput().apply { setFieldList(listOf(eu.syrelio.api.model.InputFieldValue("code", code))) })
    }).blockingGet()

    /**
     * Looks only at the rows currently attached to the RecyclerView, so it returns null until the
     * list has laid out a row with that text; callers therefore wrap it in await.
     */
    private fun rowWithText(list: RecyclerView, text: String): View? =
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.texts().contains(text) }


    @Test
    fun theOverviewListsTheMethodsWithTheDefaultCheckedAndTheVouchersApart() {
        addVoucher("WELCOME10")
        val screen = overview()

        val methods = screen.findViewById<RecyclerView>(R.id.methodsList)
        // await returns the row once it is found, so the default's check mark can be read from it
        // directly.
        val cash = await { rowWithText(methods, "Cash") }
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.check).visibility)
        // Vouchers are listed in otherMethodsList, not among the methods, and each is titled with
        // its code.
        await { rowWithText(screen.findViewById(R.id.otherMethodsList), "Voucher WELCOME10") }
        waitUntil { screen.findViewById<View>(R.id.tipsContainer).visibility == View.VISIBLE }
        assertEquals("Your payment methods", screen.findViewById<TextView>(R.id.messageText).text.toString())
    }

    @Test
    fun aVoucherCodeTypedInIsAddedAsAVoucher() {
        val screen = Robolectric.buildActivity(NewCouponActivity::class.java, NewCouponActivity.createIntent(app, null)).setup().get()

        // without a type the screen asks the backend for the voucher type and shows its code field
        val code = await { screen.findViewById<ViewGroup>(R.id.inputContainer).getChildAt(0) as EditText? }
        code.setText("taxi5")
        shadowOf(screen).clickMenuItem(R.id.menuSave)

        val dialog = await { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals("A voucher of 5.00 EUR was added.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The code typed as taxi5 is stored upper-cased, so the voucher's title is Voucher TAXI5.
        assertEquals(listOf("Voucher TAXI5"), api.paymentMethods.blockingGet().vouchers.map { it.title })
    }

    @Test
    fun anUnknownVoucherCodeKeepsTheScreenOpenWithTheBackendsReason() {
        val screen = Robolectric.buildActivity(NewCouponActivity::class.java, NewCouponActivity.createIntent(app, null)).setup().get()
        val code = await { screen.findViewById<ViewGroup>(R.id.inputContainer).getChildAt(0) as EditText? }
        code.setText("NOPE")
        shadowOf(screen).clickMenuItem(R.id.menuSave)

        // The refusal text is searched for anywhere in the screen's views, since no dialog is
        // awaited here.
        waitUntil { screen.window.decorView.texts().contains("This voucher code is unknown.") }
        assertFalse(screen.isFinishing)
        assertTrue(api.paymentMethods.blockingGet().vouchers.isEmpty())
    }

    /** The overview, with [title]'s row tapped and [action] picked in its menu (100 default, 101 settlement, 102 delete). */
    private fun PaymentActivity.choose(title: String, action: Int) {
        await { rowWithText(findViewById(R.id.methodsList), title) }.performClick()
        // The click opens the popup through the main looper, so the looper is idled before the
        // popup is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val menu = shadowOf(app).latestPopupWindow.contentView as ListView
        // Picks the menu position by item id, so the test does not depend on the order of the
        // items.
        menu.performItemClick(null, (0 until menu.count).first { (menu.adapter.getItem(it) as android.view.MenuItem).itemId == action }, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun overview() = Robolectric.buildActivity(PaymentActivity::class.java, PaymentActivity.createIntent(app, false)).setup().get()

    @Test
    fun aSettlementTypePickedInTheSheetIsSentForTheMethod() {
        val card = addCard()
        // A new card starts as PRIVAT, so a change to GESCHAEFTLICH can only come from the sheet.
        assertEquals("PRIVAT", card.chargingMethod)
        val screen = overview()

        screen.choose(card.title, 101)
        val sheet = screen.supportFragmentManager.findFragmentByTag("settlement") as androidx.fragment.app.DialogFragment
        val list = sheet.dialog!!.findViewById<ListView>(R.id.settlementList)
        // Position 1 is the settlement type the wait below expects, GESCHAEFTLICH.
        list.performItemClick(list.getChildAt(1) ?: list, 1, 1)

        waitUntil { api.paymentMethods.blockingGet().paymentMethods.first { it.id == card.id }.chargingMethod == "GESCHAEFTLICH" }
    }

    @Test
    fun deletingTheDefaultCardRemovesItAndCashBecomesTheDefault() {
        val card = addCard()
        val screen = overview()

        screen.choose(card.title, 100)
        // The card is made the default first, and the test waits until the backend holds it, so
        // the delete removes the default method.
        waitUntil { api.paymentSettings.blockingGet().favoritePaymentMethodID == card.id }
        screen.choose(card.title, 102)

        waitUntil { rowWithText(screen.findViewById(R.id.methodsList), card.title) == null }
        assertEquals(5, shadowOf(screen).resultCode)
        // Once the default card is gone, BAR is the default at the backend.
        assertEquals("BAR", api.paymentSettings.blockingGet().favoritePaymentMethodID)
    }

    @Test
    fun roundUpAndThenATipAreBothKeptAndShownWhenTheOverviewOpensAgain() {
        val screen = overview()
        waitUntil { screen.findViewById<View>(R.id.tipsContainer).visibility == View.VISIBLE }
        // The switch is flipped only after the tips container shows, that is, once the settings
        // have loaded.
        screen.findViewById<CompoundButton>(R.id.roundUpSwitch).isChecked = true
        // the tip comes once the round-up is held, but before its answer is back on the main thread
        val end = System.currentTimeMillis() + 5000
        // Waits at most 5000 ms, in 10 ms steps, for the backend to hold the round-up; the loop
        // also ends at the time limit if it never does.
        while (!api.paymentSettings.blockingGet().isRoundUp && System.currentTimeMillis() < end) Thread.sleep(10)
        screen.findViewById<ViewGroup>(R.id.tipsButton).getChildAt(2).performClick() // 10 %

        waitUntil { api.paymentSettings.blockingGet().let { it.isRoundUp && it.selectedTipValue == 10 } }
        // A second overview reads the settings afresh, so both its switch and its third tip button
        // must show the saved values.
        val again = overview()
        waitUntil { again.findViewById<CompoundButton>(R.id.roundUpSwitch).isChecked
                && again.findViewById<ViewGroup>(R.id.tipsButton).getChildAt(2)?.isSelected == true }
    }

    @Test
    fun inFirstMethodModeCancellingTheAddFlowClosesTheOverview() {
        // Passing true opens the overview in first-method mode, in which it starts the add-method
        // list at once, expecting a result.
        val screen = Robolectric.buildActivity(PaymentActivity::class.java, PaymentActivity.createIntent(app, true)).setup().get()
        val add = shadowOf(screen).nextStartedActivityForResult
        assertEquals(NewPaymentMethodListActivity::class.java.name, add.intent.component!!.className)

        // The cancelled result is fed back by hand, and the overview must finish in response.
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_CANCELED, null)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aMethodPickedFromTheSelectionIsReturnedWithItsId() {
        val card = addCard()
        val screen = Robolectric.buildActivity(PaymentMethodSelectionActivity::class.java,
                PaymentMethodSelectionActivity.createIntent(app, null, null, false)).setup().get()

        await { rowWithText(screen.findViewById(R.id.recyclerView), card.title) }.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The pick comes back both as the id extra and as a serializable list holding just that
        // method.
        assertEquals(card.id, shadowOf(screen).resultIntent.getStringExtra("id"))
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(screen).resultIntent.getSerializableExtra("result") as List<PaymentMethod>
        assertEquals(listOf(card.id), picked.map { it.id })
    }
}
