package eu.syrelio.common.reporting

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sends breadcrumbs and non-fatal errors to Crashlytics.
 */
object CrashReporter {

    fun log(message: String) = FirebaseCrashlytics.getInstance().log(message)

    fun report(error: Throwable) = FirebaseCrashlytics.getInstance().recordException(error)
}
