/*
 * Runs numbered data migrations when the app's own package is replaced and ignores every other
 * broadcast action. After injection it reads the last applied version from MigrationPreferences.
 * It then gets each Migration from its provider, runs them in ascending version order and saves
 * each version after its step.
 */
package eu.syrelio.features.migration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import dagger.android.AndroidInjection

import javax.inject.Inject
import javax.inject.Provider

class UpdateReceiver : BroadcastReceiver() {
    @Inject
    lateinit var migrations: Map<Int, @JvmSuppressWildcards Provider<Migration>>
    @Inject
    lateinit var preferences: MigrationPreferences

    private fun logMessage(message: String) {
        Log.i("UpdateReceiver", message)
    }

    private fun runMigrations() {
        preferences.ensureInitialized()

        val lastVersion = preferences.lastVersion
        logMessage("App was updated, current version $lastVersion. Checking migrations...")

        // Runs every migration above lastVersion, up to the highest one there is.
        for (version in lastVersion + 1..(migrations.keys.maxOrNull() ?: 0)) {
            logMessage("Running migration #$version...")

            val migration = migrations[version]?.get()
            if (migration != null) {
                migration.run()
            } else {
                FirebaseCrashlytics.getInstance()
                        .recordException(IllegalStateException("No migration available for version $version"))
            }

            // The version is saved even when no migration exists for it, and it is written after
            // each step, so a later run continues after the last version reached.
            preferences.lastVersion = version
        }

        logMessage("Done.")
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Injection must happen before runMigrations reads the lateinit fields.
        AndroidInjection.inject(this, context)

        when (intent.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> runMigrations()
        }
    }
}
