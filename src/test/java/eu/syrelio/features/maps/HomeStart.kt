package eu.syrelio.features.maps

import android.app.Activity
import android.os.Looper
import eu.syrelio.App
import eu.syrelio.api.model.signup.SignUpData
import eu.syrelio.api.model.signup.UserData
import eu.syrelio.api.model.signup.UserRequest
import eu.syrelio.storage.SessionStore
import eu.syrelio.stubs.backend.StubBackend
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app pointed at [backend], started as a phone starts it. */
class HomeStart(private val app: App, private val backend: StubBackend) {

    init {
        app.component!!.serverUrlStore.serverUrl = backend.url()
        app.component!!.googleApiUrl = backend.url()
    }

    /**
     * Registers Ann (with [more] details) at the backend and signs her in, as a returning user is;
     * without [complete] the login still waits for the phone check.
     */
    fun signIn(complete: Boolean = true, more: UserData.() -> Unit = {}) {
        val api = app.getTaxiBackendApi()
        val user = UserData().apply {
            firstName = "Ann"
            lastName = "Lee"
            email = "ann@example.com"
            setPassword("secret1")
            more()
        }
        api.register(SignUpData().apply { userData = user }).blockingGet()
        api.signIn(UserRequest().apply { setUserData(user) }).blockingGet()
        val account = app.userManager().signIn(SessionStore(app).token!!, api.getUser().blockingGet())
        if (complete) account.completeLogin()
    }

    /** The manifest's launcher, started with the MAIN intent. */
    @Suppress("UNCHECKED_CAST")
    fun launch(): ActivityController<Activity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(launcher, intent).setup().also { idle() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
