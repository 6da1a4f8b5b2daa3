package eu.syrelio.api.model.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Non-null fields without defaults, such as passwordOptions and the Booleans, must be present and
 * non-null in the JSON or parsing fails.
 */
@JsonClass(generateAdapter = true)
data class User(
    /** Accountname */
    @Json(name = "id")
    val mbAccountName: String,

    /** Anrede */
    @Json(name = "anrede")
    val formOfAddress: String?,

    /** Vorname des Kunden */
    @Json(name = "vorname")
    val firstName: String?,

    /** Nachname des Kunden */
    @Json(name = "name")
    val lastName: String?,

    /** E-Mail-Adresse, null bedeutet nicht vorhanden */
    @Json(name = "email")
    val email: String?,

    @Json(name = "passwort_erforderlich")
    val passwordOptions: PasswordOptions,

    @Json(name = "migrations_status")
    val migrationStatus: String?,

    /** Telefonnummer des Kunden */
    @Json(name = "telefonnummer")
    val userPhoneNumber: UserPhoneNumber?,

    /** Link zum Profilbild */
    @Json(name = "profilbild_url")
    val pictureUrl: String?,

    /** Gibt an ob die E-Mail Adresse bereits verifiziert wurde */
    @Json(name = "email_verifiziert")
    val isEmailVerified: Boolean,

    /** Gibt an ob ein Passwort in das Konto gesetzt wurde */
    @Json(name = "passwort_vorhanden")
    val isPasswordAvailable: Boolean,

    /** Gibt an ob die Telefonnummer bereits verifiziert wurde */
    @Json(name = "telefonnummer_verifiziert")
    val isPhoneNumberVerified: Boolean,

    /** Sozial-Mediendaten */
    @Json(name = "socialmedia_account")
    val socialMediaAccountData: SocialMediaAccountData?,

    /** Gibt an ob der Benutzer den Newsletter abonniert */
    @Json(name = "newsletter")
    val isNewsletter: Boolean,

    /** Rechnungsadresse */
    @Json(name = "rechnungsadresse")
    val paymentAddress: PaymentAddress?,

    /** Business member id */
    @Json(name = "business_member_id")
    val businessMemberID: String?,

    @Json(name = "has_business")
    val isBusinessMember: Boolean,
) {
    /**
     * Null parts are interpolated as the text "null": firstName null and lastName "Doe" give "null
     * Doe".
     */
    val fullName: String get() = "$firstName $lastName"

    val hasBusinessMemberId get() = !businessMemberID.isNullOrEmpty()

    /** What the business account asks of its members: a business member books on a cost centre. */
    val businessProfile get() = BusinessProfile(isBusinessMember)

    data class BusinessProfile(val isCostCenterRequired: Boolean)

    /**
     * True only when the phone number (trimmed of spaces and control characters), the first name
     * and the last name are all empty or missing.
     */
    val isContactIncomplete get() = userPhoneNumber?.number?.trim { it <= ' ' }.isNullOrEmpty() && firstName.isNullOrEmpty() && lastName.isNullOrEmpty()

    val hasSocialMediaOrEmail get() = socialMediaAccountData != null || !email.isNullOrEmpty()

    /**
     * && binds tighter than ||, so a non-null socialMediaAccountData alone makes this true.
     */
    val hasLoginMethod get() = (!firstName.isNullOrEmpty() || !lastName.isNullOrEmpty())
            && (!email.isNullOrEmpty() && isPasswordAvailable) || socialMediaAccountData != null

    /**
     * Copy that changes only isPhoneNumberVerified; the receiver stays unchanged.
     */
    fun withBusinessMember() = copy(isPhoneNumberVerified = true)

    /** Business members may set a pickup hint on their favourite places. */
    fun canEditPickupHint() = isBusinessMember

    companion object {
        const val MIGRATION_STATUS_OLD = "ALT"
        const val MIGRATION_STATUS_MIGRATED = "MIGRIERT"
    }
}
