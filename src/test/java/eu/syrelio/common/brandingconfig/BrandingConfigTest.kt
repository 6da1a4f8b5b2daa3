package eu.syrelio.common.brandingconfig

import eu.syrelio.App
import eu.syrelio.api.model.WelcomeData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrandingConfigTest {

    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun brandingIsReadFromTheAssetsAndHandedOutByGetInstance() {
        val config = BrandingConfig.getInstance()

        assertSame(app.component!!.brandingConfig, config)
        val data = config.brandingData
        assertEquals(BrandingColors(48.2082, 16.3738, 12f), data.defaultLocation)
        assertTrue(data.isLoginRequired && data.isPhoneVerificationEnabled && !data.isDirectOrder)
        assertEquals("https://example.com/terms?lang={mbsprache}", data.agbUrl)
        assertTrue(config.isFeatureEnabled(BrandingFeature.PAY_WITH_APP))
        assertEquals("register_payment_account", config.getTrackingId(TrackingKey.REGISTER_PAYMENT_ACCOUNT))
        assertEquals(listOf("+43", "+49", "+41"), config.getPhoneCodes().map { it.phoneCode })
        assertEquals(data, config.config().blockingGet())
    }

    @Test
    fun welcomePagesLoadThroughTheJsonLoader() {
        val welcome = app.getJsonLoader().load("branding/welcome.json", WelcomeData::class.java).read()

        assertEquals(
            listOf("Order a taxi in a few taps", "Follow your car on the map", "Pay in the app"),
            welcome.welcomeItemList.map { it.title }
        )
    }
}
