package eu.syrelio.api.model.signup

/**
 * Token / data from Amazon login.
 *
 * @param customerId Customer id
 * @param token Token
 * @param email User email
 * @param name User name
 * @param callbackUrl Callback URL
 */
data class AmazonCallback(
    val customerId: String,
    val token: String,
    val email: String,
    val name: String,
    val callbackUrl: String?,
)
