package eu.syrelio.common.reporting

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Sends breadcrumbs and non-fatal errors to Crashlytics. Where Firebase is not set up (as under
 * Robolectric, where Crashlytics cannot even be loaded) they go to the log instead.
 */
object CrashReporter {

    private const val TAG = "CrashReporter"

    fun log(message: String) {
        crashlytics()?.log(message) ?: Timber.tag(TAG).i(message)
    }

    fun report(error: Throwable) {
        crashlytics()?.recordException(error) ?: Timber.tag(TAG).e(error)
    }

    private fun crashlytics(): FirebaseCrashlytics? = try {
        FirebaseApp.getInstance()
        FirebaseCrashlytics.getInstance()
    } catch (notInitialized: IllegalStateException) {
        null
    }
}
