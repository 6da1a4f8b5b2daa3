package eu.syrelio.common.brandingconfig

/**
 * The branding's default map position (its callers know it by this name): where the map looks
 * while the user's location is unknown, and at which zoom.
 */
data class BrandingColors(
	val latitude: Double,
	val longitude: Double,
	val zoom: Float
)
