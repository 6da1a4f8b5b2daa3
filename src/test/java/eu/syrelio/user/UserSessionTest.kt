/*
 * Covers the user session that UserManager keeps and SessionStore persists. The first test signs
 * in and completes the login, then builds a new UserManager over a new SessionStore to check that
 * the token, the user and the account set come back from storage. It then clears the session
 * through the session cleaner and checks that both the running manager and a new one see the user
 * logged out. The second test checks that signing in alone does not log in until completeLogin is
 * called on the returned repository.
 */
package eu.syrelio.user

import eu.syrelio.App
import eu.syrelio.api.model.user.User
import eu.syrelio.storage.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {

    private val app = RuntimeEnvironment.getApplication() as App
    private val component = app.component!!

    /**
     * Parsed with the app's own Moshi, so the JSON keys map to User fields the way the app maps
     * them.
     */
    private fun user(id: String) = component.moshi.adapter(User::class.java).fromJson(
        """{"id": "$id", "vorname": "Ada", "name": "Muster", "email": "ada@example.com",
            "passwort_erforderlich": {"zahlung": false, "fahrten": true}, "email_verifiziert": true,
            "passwort_vorhanden": true, "telefonnummer_verifiziert": false, "newsletter": false, "has_business": false}"""
    )!!

    @Test
    fun signedInSessionIsStoredAndReadBackAndLogoutClearsIt() {
        val ada = user("ada")
        app.userManager().signIn("token-1", ada).completeLogin()

        // as after a restart of the app
        val restarted = UserManager(app, SessionStore(app), component.moshi) { component.taxiBackendApi }
        assertTrue(restarted.isLoggedIn())
        assertEquals("token-1", SessionStore(app).getToken())
        assertEquals(ada, restarted.getSession().getUserRepository().userState.value)
        // The account set holds user ids: here one entry, ada.
        assertEquals(setOf("ada"), restarted.accounts().blockingFirst())

        // Setting the user to null logs the user out; the asserts after it cover memory, storage
        // and a freshly built manager.
        component.sessionCleaner().setUser(null)

        assertFalse(app.userManager().isLoggedIn())
        assertNull(app.userManager().currentUser().get())
        assertNull(SessionStore(app).getUserId())
        assertFalse(UserManager(app, SessionStore(app), component.moshi) { component.taxiBackendApi }.isLoggedIn())
        assertEquals(emptySet<String>(), app.userManager().accounts().blockingFirst())
    }

    @Test
    fun signInWaitsForTheLoginToBeCompleted() {
        val repository = app.userManager().signIn("token-2", user("bob"))

        assertFalse(app.userManager().isLoggedIn())
        // the phone check finishes the login through the session's repository
        assertEquals(repository, app.userRepository())

        repository.completeLogin()
        assertTrue(app.userManager().isLoggedIn())
        // The id given to user() comes back as mbAccountName.
        assertEquals("bob", app.userManager().currentUser().get()!!.mbAccountName)
    }
}
