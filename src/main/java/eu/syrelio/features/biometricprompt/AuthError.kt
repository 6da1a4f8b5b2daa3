/*
 * An unchecked exception whose message carries the failure's error code and description.
 */
package eu.syrelio.features.biometricprompt

class AuthError(errorCode: Int, description: CharSequence) : RuntimeException("Authentication failed: $errorCode - $description") {

}
