package eu.syrelio.features.login

import eu.syrelio.App
import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.WelcomeData
import eu.syrelio.api.model.WelcomeItem
import eu.syrelio.api.model.order.UserStatus
import eu.syrelio.api.model.signup.AmazonCallback
import eu.syrelio.api.model.signup.SocialMediaAccountData
import eu.syrelio.api.model.signup.UserBasicData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.user.UserPhoneNumber
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.features.login.signin.AmazonLoginPresenter
import eu.syrelio.features.login.signin.AmazonLoginView
import eu.syrelio.features.login.signin.SignInPresenterImpl
import eu.syrelio.features.login.signin.SignInRegisterPresenterImpl
import eu.syrelio.features.login.signin.SignInView
import eu.syrelio.features.login.welcome.WelcomePresenterImpl
import eu.syrelio.features.login.welcome.WelcomeView
import eu.syrelio.stubs.backend.StubBackend
import io.reactivex.functions.Action
import eu.syrelio.stubs.backend.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sign-in presenters against the stub backend, through the App. */
@RunWith(RobolectricTestRunner::class)
class SignInPresentersTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var backend: StubBackend
    private val view = RecordingView()

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        app.component!!.serverUrlStore.serverUrl = backend.url()
    }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun registeringKeepsTheNewAccountsSessionAndLeavesTheLoginToThePhoneCheck() {
        SignInRegisterPresenterImpl(view, app, "campaign-7", app.userManager()).register(newUser("eve@example.com"), null)

        val registered = await { view.registered }
        assertEquals("eve@example.com", registered.email)
        assertSessionKept(registered.mbAccount)
        // the branding asks for a verified phone: the SMS code screen completes the login
        assertFalse(app.userManager().isLoggedIn())
    }

    @Test
    fun aWrongPasswordShowsTheBackendsError() {
        val presenter = SignInRegisterPresenterImpl(view, app, null, app.userManager())
        presenter.register(newUser("ann@example.com"), null)
        await { view.registered }

        presenter.signIn("ann@example.com", "wrong")

        assertEquals("The e-mail address or the password is wrong.", await { view.error }.errorText)
    }

    @Test
    fun anAmazonAccountWithoutPhoneNumberCompletesItsProfileFirst() {
        val callback = AmazonCallback("amzn-1", "amazon-token", "max@example.com", "Max Muster", null)

        AmazonLoginPresenter(view, app.getBackendApi(), app.userManager()).handleCallback(callback)

        val basicData = await { view.basicData }
        assertEquals("max@example.com", basicData.email)
        assertEquals(SocialMediaAccountData.TYPE_AMAZON, basicData.socialMediaAccountData.type)
        assertEquals("amazon-token", basicData.socialMediaAccountData.socialMediaToken)
        // the form's phone step is asked for by the branding
        assertEquals(UserStatus.PHONE_NUMBER_VERIFIED, basicData.condition)
    }

    @Test
    fun welcomeShowsTheBrandingsPagesAndQuickSignUpKeepsAnAccount() {
        val welcome = RecordingWelcomeView()
        WelcomePresenterImpl(welcome, BrandingConfig.getInstance(), app.getJsonLoader().load("branding/welcome.json", WelcomeData::class.java)).run {
            loadWelcomeItems()
            updateSignUpButton()
        }
        assertEquals("Follow your car on the map", welcome.items[1].title)
        // the branding requires a login
        assertFalse(welcome.signUpShown)

        val signIn = RecordingSignInView()
        SignInPresenterImpl(signIn, app, null, app.accountService!!).startSignUp()

        assertSessionKept(await { signIn.user }.mbAccount)
    }

    /** The user manager keeps the account's user and the session token of the backend's answer. */
    private fun assertSessionKept(account: String) {
        val repository = app.userManager().repositoryFor(account)
        assertEquals(account, repository.userState.value!!.mbAccountName)
        assertNotNull(repository.cache().token())
        assertEquals(app.component!!.sessionStore.getToken(), repository.cache().token())
    }

    private fun newUser(email: String) = UserData().apply {
        firstName = "Eve"
        lastName = "Lee"
        this.email = email
        setPassword("secret1")
        setUserPhoneNumber(UserPhoneNumber("+43", "6641234567"))
    }


    private class RecordingView : AmazonLoginView {
        var registered: UserData? = null
        var error: BackendError? = null
        var basicData: UserBasicData? = null

        override fun onRegisterSuccess(registeredUserData: UserData) { registered = registeredUserData }
        override fun onRegisterComplete(registeredUserData: UserData) { registered = registeredUserData }
        override fun onUserDataSaved(userData: UserData) { registered = userData }
        override fun onBackendError(error: BackendError?) { this.error = error }
        override fun onEmailResult(registeredUserData: UserData) {}
        override fun onUserBasicDataLoaded(userData: UserBasicData) { basicData = userData }
        override fun onSocialUserSaved(registeredUserData: UserData) {}
        override fun onSocialUserUpdated(userData: UserData) {}
        override fun showSocialNoEmailDialog() {}
        override fun showProgress() {}
        override fun hideProgress() {}
        override fun onFinishRequested() {}
        override fun onAmazonFailed() {}
        override fun onAmazonPaymentMissing(action: Action) {}
    }

    private class RecordingSignInView : SignInView {
        var user: UserData? = null

        override fun onUserLoggedIn(user: UserData) { this.user = user }
        override fun onUserUnsupported(user: UserData) {}
        override fun onUserInvalidState(user: UserData) {}
        override fun showError(error: BackendError) {}
        override fun showConnectionError() {}
        override fun showProgress() {}
        override fun hideProgress() {}
    }

    private class RecordingWelcomeView : WelcomeView {
        var items: List<WelcomeItem> = emptyList()
        var signUpShown = true

        override fun showWelcomeItems(items: List<WelcomeItem>) { this.items = items }
        override fun showSignUpButton() { signUpShown = true }
        override fun hideSignUpButton() { signUpShown = false }
    }
}
