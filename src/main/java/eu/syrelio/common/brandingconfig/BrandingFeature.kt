package eu.syrelio.common.brandingconfig

/**
 * Features a branding switches on by listing them under "features".
 */
enum class BrandingFeature {
	PAY_WITH_APP
}
