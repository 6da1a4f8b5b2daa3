package eu.syrelio.features.maps.order

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.App
import eu.syrelio.ViewIds
import eu.syrelio.api.model.order.Address
import eu.syrelio.features.maps.HomeStart
import eu.syrelio.features.maps.order.callonly.CallOnlyView
import eu.syrelio.resource.Resource
import eu.syrelio.stubs.backend.StubBackend
import eu.syrelio.stubs.backend.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallOnlyTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val backend = StubBackend.start().also { HomeStart(app, it).signIn() }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun tappingAProductsPhoneNumberOpensTheDialerWithIt() {
        val viewModel = app.component!!.viewModelFactory.create(OrderViewModel::class.java)
        viewModel.setPickupAddress(Address.empty().copy(latitude = 48.2085, longitude = 16.3721))
        val product = await { viewModel.productState.value!!.let { if (it is Resource.Success) it.data else null } }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = CallOnlyView(activity, null).also { activity.setContentView(it) }

        card.product = product
        val numbers = card.findViewById<RecyclerView>(ViewIds.rv_numbers)
        numbers.measure(0, 0)
        numbers.layout(0, 0, 1000, 1000)
        numbers.getChildAt(0).performClick()

        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel", dial.data!!.scheme)
        assertEquals(product.phoneData.single().number, dial.data!!.schemeSpecificPart)
    }
}
