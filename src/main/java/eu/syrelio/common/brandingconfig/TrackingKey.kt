package eu.syrelio.common.brandingconfig

/**
 * Keys of the branding's analytics ids under "tracking_ids".
 */
enum class TrackingKey {
	REGISTER_PAYMENT_ACCOUNT
}
