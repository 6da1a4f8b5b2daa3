package eu.syrelio.common.reporting

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {

    private val logged = mutableListOf<Throwable?>()

    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            logged += t
        }
    }

    @After
    fun uproot() = Timber.uproot(tree)

    @Test
    fun withoutFirebaseAnErrorGoesToTheLog() {
        Timber.plant(tree)
        val error = IllegalStateException("Already loading user")

        ErrorReporter.report(error)

        assertEquals(listOf(error), logged)
    }
}
