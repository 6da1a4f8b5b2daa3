package eu.syrelio.features.login.password.set

import android.content.SharedPreferences

/**
 * The app's password rules, and when the user last confirmed a payment by biometrics instead of
 * the password.
 */
class PasswordSettings(private val preferences: SharedPreferences) {

    fun isValid(password: String): Boolean = password.length >= MIN_LENGTH

    fun onBiometricsConfirmed() {
        preferences.edit().putLong(KEY_BIOMETRICS_CONFIRMED, System.currentTimeMillis()).apply()
    }

    private companion object {
        const val MIN_LENGTH = 6
        const val KEY_BIOMETRICS_CONFIRMED = "biometrics_confirmed_at"
    }
}
