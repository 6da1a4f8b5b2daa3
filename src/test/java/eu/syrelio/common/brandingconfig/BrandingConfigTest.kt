package eu.syrelio.common.brandingconfig

import eu.syrelio.api.model.WelcomeData
import eu.syrelio.common.data.JsonLoader
import eu.syrelio.data.user.UserRepository
import eu.syrelio.di.app.MoshiFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class BrandingConfigTest {

    private val jsonLoader = JsonLoader(RuntimeEnvironment.getApplication(), MoshiFactory.create(Provider { UserRepository() }))

    @Test
    fun brandingIsReadFromTheAssetsAndHandedOutByGetInstance() {
        val config = BrandingConfig.init(jsonLoader)

        assertSame(config, BrandingConfig.getInstance())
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
        val welcome = jsonLoader.load("branding/welcome.json", WelcomeData::class.java).read()

        assertEquals(
            listOf("Order a taxi in a few taps", "Follow your car on the map", "Pay in the app"),
            welcome.welcomeItemList.map { it.title }
        )
    }
}
