package eu.syrelio.common.brandingconfig

import eu.syrelio.api.model.signup.PhoneCode
import eu.syrelio.common.data.JsonLoader
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's branding, read once from the asset branding/config.json by [init], which the App
 * calls in onCreate. The screens reach the one [brandingData] under several names.
 */
class BrandingConfig private constructor(val brandingData: BrandingData) {

	private val branding: BehaviorSubject<BrandingData> = BehaviorSubject.createDefault(brandingData)

	val settings: BrandingData get() = brandingData
	val mapConfig: BrandingData get() = brandingData
	val config: BrandingData get() = brandingData

	fun branding(): BehaviorSubject<BrandingData> = branding

	fun config(): Single<BrandingData> = branding.firstOrError()

	fun isFeatureEnabled(feature: BrandingFeature): Boolean = feature in brandingData.features

	fun getPhoneCodes(): List<PhoneCode> = brandingData.phoneCodes

	/** Null when the branding has no id for [key]. */
	fun getTrackingId(key: TrackingKey): String? = brandingData.trackingIds[key]

	companion object {

		private const val PATH = "branding/config.json"

		private var current: BrandingConfig? = null

		/** Reads the branding through the App's JSON loader; getInstance() then hands it out. */
		@JvmStatic
		fun init(jsonLoader: JsonLoader): BrandingConfig =
			BrandingConfig(jsonLoader.load(PATH, BrandingData::class.java).read()).also { current = it }

		@JvmStatic
		fun getInstance(): BrandingConfig = checkNotNull(current) { "BrandingConfig.init has not run" }

		fun instance(): BrandingConfig = getInstance()

		val instance: BrandingConfig
			@JvmName("instanceValue") get() = getInstance()
	}
}
