package eu.syrelio.common.brandingconfig

import com.squareup.moshi.Json
import eu.syrelio.api.model.signup.PhoneCode

/**
 * The branding, as read from the asset branding/config.json.
 */
data class BrandingData(
	@Json(name = "branding_key")
	val brandingKey: String,
	@Json(name = "default_location")
	val defaultLocation: BrandingColors,
	@Json(name = "login_required")
	val isLoginRequired: Boolean,
	@Json(name = "email_registration")
	val isEmailRegistrationEnabled: Boolean,
	@Json(name = "phone_verification")
	val isPhoneVerificationEnabled: Boolean,
	@Json(name = "direct_order")
	val isDirectOrder: Boolean,
	@Json(name = "quick_order")
	val isQuickOrder: Boolean,
	@Json(name = "always_show_options")
	val alwaysShowOptions: Boolean,
	/** "hidden", "branding" or "normal": how the destination step offers to skip. */
	@Json(name = "skip_button_mode")
	val skipButtonMode: String,
	@Json(name = "terms_url")
	val termsUrl: String?,
	@Json(name = "privacy_url")
	val privacyUrl: String?,
	@Json(name = "imprint_url")
	val impressumUrl: String?,
	/** The name of a string resource, or null to keep the layout's text. */
	@Json(name = "favorite_drivers_title")
	val favoriteDriversTitle: String?,
	/** Null, or a null mode, hides the Amazon login. */
	@Json(name = "amazon")
	val amazonConfig: AmazonConfig?,
	@Json(name = "social_login")
	val socialLoginConfig: Map<String, Any>?,
	@Json(name = "features")
	val features: Set<BrandingFeature>,
	@Json(name = "tracking_ids")
	val trackingIds: Map<TrackingKey, String>,
	@Json(name = "phone_codes")
	val phoneCodes: List<PhoneCode>
) {

	/** The terms and the privacy policy under the names of the legal documents list. */
	val agbUrl: String? get() = termsUrl
	val dsgvoUrl: String? get() = privacyUrl
}
