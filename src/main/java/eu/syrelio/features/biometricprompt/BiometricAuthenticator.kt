/*
 * Wraps the platform BiometricPrompt in a Single that fires once, then chains the caller's
 * Completable through flatMapCompletable. The callback only runs after a successful
 * authentication, and any prompt error skips it.
 */
package eu.syrelio.features.biometricprompt

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import androidx.fragment.app.FragmentActivity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Asks for the device's biometric confirmation, then runs [authenticate]'s callback with the
 * result. A cancelled or failed prompt ends in an [AuthError].
 */
object BiometricAuthenticator {

    /**
     * The prompt is built and shown on each subscription, so every subscriber sees its own prompt.
     */
    @JvmStatic
    fun authenticate(
            activity: FragmentActivity,
            title: String,
            subtitle: String?,
            onAuthenticated: Function<BiometricPrompt.AuthenticationResult, Completable>
    ): Completable = Single.create<BiometricPrompt.AuthenticationResult> { emitter ->
        val prompt = BiometricPrompt.Builder(activity)
                .setTitle(title)
                .apply { subtitle?.let { setSubtitle(it) } }
                .setNegativeButton(activity.getString(android.R.string.cancel), activity.mainExecutor) { _, _ ->
                    emitter.tryOnError(AuthError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, activity.getString(android.R.string.cancel)))
                }
                .build()
        val cancellation = CancellationSignal()
        // Disposing the Completable cancels the signal, which closes a prompt that is still open.
        emitter.setCancellable { cancellation.cancel() }
        // Callbacks run on the activity's main executor. Failed attempts that are not errors, such
        // as an unrecognised finger, have no override, so the prompt stays open.
        prompt.authenticate(cancellation, activity.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                emitter.onSuccess(result)
            }

            // tryOnError is used so that a late error after success or disposal is dropped rather
            // than passed to the global error handler.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                emitter.tryOnError(AuthError(errorCode, errString))
            }
        })
    }.flatMapCompletable(onAuthenticated)
}
