/*
 * Converts the User model to and from a JSON object whose keys differ from the Kotlin property
 * names; for example, "id" holds mbAccountName and "has_business" holds isBusinessMember. Reading
 * makes a single pass over the object. Each key is matched against a fixed option list, and its
 * value is decoded by a delegate adapter for its type into a nullable local. The User is built
 * only after the object closes, so required properties are checked in one place. Writing emits
 * every key in a fixed order through the same delegates, which are resolved once in the
 * constructor from the Moshi instance passed in.
 */
package eu.syrelio.api.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

class UserJsonAdapter(moshi: Moshi) : JsonAdapter<User>() {
    /**
     * The positions here are the indices that selectName returns, so the when branches in fromJson
     * depend on this exact order; inserting a key in the middle would shift "newsletter" from 13
     * to 14 and send its value into the wrong local.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "anrede",
        "vorname",
        "name",
        "email",
        "passwort_erforderlich",
        "migrations_status",
        "telefonnummer",
        "profilbild_url",
        "email_verifiziert",
        "passwort_vorhanden",
        "telefonnummer_verifiziert",
        "socialmedia_account",
        "newsletter",
        "rechnungsadresse",
        "business_member_id",
        "has_business"
    )

    /**
     * Each delegate is looked up once and reused for every property of its value type; the
     * trailing name is only that of the first property using it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "mbAccountName")

    /**
     * Shared by all seven optional String properties; a JSON null read through it simply leaves
     * that property null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "formOfAddress")

    private val passwordOptionsAdapter: JsonAdapter<PasswordOptions> =
        moshi.adapter(PasswordOptions::class.java, emptySet(), "passwordOptions")

    private val nullableUserPhoneNumberAdapter: JsonAdapter<UserPhoneNumber?> =
        moshi.adapter(UserPhoneNumber::class.java, emptySet(), "userPhoneNumber")

    /**
     * Shared by all five Boolean flags, each of which is required when reading.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isEmailVerified")

    private val nullableSocialMediaAccountDataAdapter: JsonAdapter<SocialMediaAccountData?> =
        moshi.adapter(SocialMediaAccountData::class.java, emptySet(), "socialMediaAccountData")

    private val nullablePaymentAddressAdapter: JsonAdapter<PaymentAddress?> =
        moshi.adapter(PaymentAddress::class.java, emptySet(), "paymentAddress")

    /**
     * Locals start as null to mean "not seen yet". For required properties that marker becomes a
     * missingProperty error after the object ends, while an explicit JSON null fails at once with
     * unexpectedNull. A repeated key overwrites the earlier value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): User {
        var mbAccountName: String? = null
        var formOfAddress: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var passwordOptions: PasswordOptions? = null
        var userPhoneNumber: UserPhoneNumber? = null
        var migrationStatus: String? = null
        var pictureUrl: String? = null
        var isEmailVerified: Boolean? = null
        var isPasswordAvailable: Boolean? = null
        var isPhoneNumberVerified: Boolean? = null
        var businessMemberId: String? = null
        var isBusinessMember: Boolean? = null
        var socialMediaAccountData: SocialMediaAccountData? = null
        var isNewsletter: Boolean? = null
        var paymentAddress: PaymentAddress? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes a matched name and returns its index in options; it returns -1
            // without consuming the name, which is why the -1 branch calls skipName before
            // skipValue.
            when (reader.selectName(options)) {
                0 ->
                    mbAccountName = stringAdapter.fromJson(reader)
                        ?: throw unexpectedNull("mbAccountName", "id", reader)
                1 -> formOfAddress = nullableStringAdapter.fromJson(reader)
                2 -> firstName = nullableStringAdapter.fromJson(reader)
                3 -> lastName = nullableStringAdapter.fromJson(reader)
                4 -> email = nullableStringAdapter.fromJson(reader)
                5 ->
                    passwordOptions = passwordOptionsAdapter.fromJson(reader)
                        ?: throw unexpectedNull("passwordOptions", "passwort_erforderlich", reader)
                6 -> migrationStatus = nullableStringAdapter.fromJson(reader)
                7 -> userPhoneNumber = nullableUserPhoneNumberAdapter.fromJson(reader)
                8 -> pictureUrl = nullableStringAdapter.fromJson(reader)

                9 ->
                    isEmailVerified = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("isEmailVerified", "email_verifiziert", reader)
                10 ->
                    isPasswordAvailable = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("isPasswordAvailable", "passwort_vorhanden", reader)
                11 ->
                    isPhoneNumberVerified = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull(
                            "isPhoneNumberVerified", "telefonnummer_verifiziert", reader
                        )
                12 -> socialMediaAccountData = nullableSocialMediaAccountDataAdapter.fromJson(reader)
                13 ->
                    isNewsletter = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("isNewsletter", "newsletter", reader)
                14 -> paymentAddress = nullablePaymentAddressAdapter.fromJson(reader)
                15 -> businessMemberId = nullableStringAdapter.fromJson(reader)
                16 ->
                    isBusinessMember = booleanAdapter.fromJson(reader)
                        ?: throw unexpectedNull("isBusinessMember", "has_business", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including a nested object or array, so
                    // unknown keys of any shape are tolerated.
                    reader.skipValue()
                }
            }
        }
        // Construction waits until endObject so that every key has been read before required
        // properties are checked. For example, {"id":"u1"} alone passes the loop but then throws
        // missingProperty for passwordOptions, the first required argument checked after
        // mbAccountName.
        reader.endObject()
        return User(
            mbAccountName = mbAccountName ?: throw missingProperty("mbAccountName", "id", reader),
            formOfAddress = formOfAddress,
            firstName = firstName,
            lastName = lastName,
            email = email,

            passwordOptions = passwordOptions ?: throw missingProperty(
                "passwordOptions",
                "passwort_erforderlich",
                reader
            ),

            businessMemberID = businessMemberId,
            migrationStatus = migrationStatus,
            userPhoneNumber = userPhoneNumber,
            pictureUrl = pictureUrl,
            isEmailVerified = isEmailVerified
                ?: throw missingProperty("isEmailVerified", "email_verifiziert", reader),

            isPasswordAvailable = isPasswordAvailable
                ?: throw missingProperty("isPasswordAvailable", "passwort_vorhanden", reader),
            isPhoneNumberVerified = isPhoneNumberVerified
                ?: throw missingProperty("isPhoneNumberVerified", "telefonnummer_verifiziert", reader),

            socialMediaAccountData = socialMediaAccountData,
            isNewsletter = isNewsletter ?: throw missingProperty("isNewsletter", "newsletter", reader),
            paymentAddress = paymentAddress,
            isBusinessMember = isBusinessMember
                ?: throw missingProperty("isBusinessMember", "has_business", reader)
        )
    }

    /**
     * Writes all seventeen keys in the order of options, nullable ones included; whether a null
     * value actually appears in the output depends on the writer's serializeNulls setting. A null
     * User is rejected instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: User?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.mbAccountName)
        writer.name("anrede")
        nullableStringAdapter.toJson(writer, value.formOfAddress)
        writer.name("vorname")
        nullableStringAdapter.toJson(writer, value.firstName)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.lastName)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("passwort_erforderlich")
        passwordOptionsAdapter.toJson(writer, value.passwordOptions)
        writer.name("migrations_status")
        nullableStringAdapter.toJson(writer, value.migrationStatus)
        writer.name("telefonnummer")
        nullableUserPhoneNumberAdapter.toJson(writer, value.userPhoneNumber)
        writer.name("profilbild_url")
        nullableStringAdapter.toJson(writer, value.pictureUrl)
        writer.name("email_verifiziert")
        booleanAdapter.toJson(writer, value.isEmailVerified)
        writer.name("passwort_vorhanden")
        booleanAdapter.toJson(writer, value.isPasswordAvailable)
        writer.name("telefonnummer_verifiziert")
        booleanAdapter.toJson(writer, value.isPhoneNumberVerified)
        writer.name("socialmedia_account")
        nullableSocialMediaAccountDataAdapter.toJson(writer, value.socialMediaAccountData)
        writer.name("newsletter")
        booleanAdapter.toJson(writer, value.isNewsletter)
        writer.name("rechnungsadresse")
        nullablePaymentAddressAdapter.toJson(writer, value.paymentAddress)
        writer.name("business_member_id")
        nullableStringAdapter.toJson(writer, value.businessMemberID)
        writer.name("has_business")
        booleanAdapter.toJson(writer, value.isBusinessMember)
        writer.endObject()
    }

    /**
     * The capacity 26 is the exact length of the result: 21 characters for the prefix, 4 for
     * "User" and 1 for the closing parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(26).append("GeneratedJsonAdapter(").append("User").append(')')
            .toString()
    }
}
