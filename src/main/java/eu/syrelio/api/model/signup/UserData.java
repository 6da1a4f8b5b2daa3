/*
 * Deprecated user account record that Moshi maps to and from the server's JSON keys. It is carried
 * inside SignUpData, UserRequest and UserResult. Besides plain accessors, it derives several
 * yes/no checks from its fields: whether name and phone are missing, whether a business member id
 * exists, whether a social account or email is present, and whether registration counts as
 * complete.
 */
package eu.syrelio.api.model.signup;

import android.text.TextUtils;

import com.squareup.moshi.Json;

import eu.syrelio.api.model.user.PasswordOptions;
import eu.syrelio.api.model.user.PaymentAddress;
import eu.syrelio.api.model.user.UserPhoneNumber;

@Deprecated
public class UserData {

    @Json(name = "anrede") private String formOfAddress;

    @Json(name = "business_member_id") private String businessMemberID;

    /**
     * Comes straight from the server and is independent of hasBusinessMemberID, which only
     * inspects the id string.
     */
    @Json(name = "has_business") private boolean hasBusiness;

    @Json(name = "aktions_code") private String offerCode;
    @Json(name = "email") private String email;
    @Json(name = "email_verifiziert") private boolean emailVerified;
    /**
     * The old and new passwords have setters but no getters, so only the JSON adapter reads them.
     */
    @Json(name = "altes_passwort") private String oldPassword;
    @Json(name = "passwort") private String password;
    /**
     * pictureData and pictureUrl are separate fields under separate keys: profilbild and
     * profilbild_url.
     */
    @Json(name = "profilbild") private String pictureData;
    @Json(name = "profilbild_url") private String pictureUrl;
    @Json(name = "newsletter") private boolean newsletter;
    /**
     * The account identifier is serialized under the plain key "id".
     */
    @Json(name = "id") private String mbAccount;
    @Json(name = "rechnungsadresse") private PaymentAddress paymentAddress;
    @Json(name = "migrations_status") private String migrationStatus;
    /**
     * Whether a password exists is tracked here separately from password itself.
     * isRegistrationComplete relies on this flag, not on the password string.
     */
    @Json(name = "passwort_vorhanden") private boolean passwordAvailable;
    @Json(name = "passwort_erforderlich") private PasswordOptions passwordOptions;
    @Json(name = "socialmedia_account") private SocialMediaAccountData socialMediaAccountData;
    @Json(name = "telefonnummer") private UserPhoneNumber userPhoneNumber;
    @Json(name = "telefonnummer_verifiziert") private boolean phoneNumberVerified;

    @Json(name = "vorname") private String firstName;
    @Json(name = "name") private String lastName;

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordAvailable(boolean passwordAvailable) {
        this.passwordAvailable = passwordAvailable;
    }

    public void setPasswordOptions(PasswordOptions passwordOptions) {
        this.passwordOptions = passwordOptions;
    }

    public void setPaymentAddress(PaymentAddress paymentAddress) {
        this.paymentAddress = paymentAddress;
    }

    public void setPictureData(String pictureData) {
        this.pictureData = pictureData;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setSocialMediaAccountData(SocialMediaAccountData socialMediaAccountData) {
        this.socialMediaAccountData = socialMediaAccountData;
    }

    public void setUserPhoneNumber(UserPhoneNumber userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    /**
     * Joins the two names with one space and no null handling. For example, firstName "Ada" with
     * lastName null gives "Ada null".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getBusinessMemberID() {
        return businessMemberID;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFormOfAddress() {
        return formOfAddress;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMbAccount() {
        return mbAccount;
    }

    public String getMigrationStatus() {
        return migrationStatus;
    }

    public PasswordOptions getPasswordOptions() {
        return passwordOptions;
    }

    public PaymentAddress getPaymentAddress() {
        return paymentAddress;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public SocialMediaAccountData getSocialMediaAccountData() {
        return socialMediaAccountData;
    }

    public UserPhoneNumber getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public boolean hasBusiness() {
        return hasBusiness;
    }

    public boolean hasBusinessMemberID() {
        // True only for a non-empty id. For example, null and "" both give false, and "B12" gives
        // true.
        return businessMemberID != null && ! TextUtils.isEmpty(businessMemberID);
    }

    public boolean isNameAndPhoneMissing() {
        // The phone number is treated as missing when it is absent or contains only whitespace.
        // The result is true only when the phone is missing and both names are empty. For example,
        // a number "  " with null names gives true, and the same number with firstName "Ada" gives
        // false.
        return (userPhoneNumber == null || TextUtils.isEmpty(this.userPhoneNumber.getNumber().trim()))
                && TextUtils.isEmpty(firstName)
                && TextUtils.isEmpty(lastName);
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public boolean isPasswordAvailable() {
        return passwordAvailable;
    }

    public boolean isPhoneNumberVerified() {
        return phoneNumberVerified;
    }

    /**
     * A linked social account alone is enough. Otherwise the email must be non-null and non-empty,
     * so "" counts as no email.
     */
    public boolean hasSocialMediaOrEmail() {
        return getSocialMediaAccountData() != null || (getEmail() != null && ! getEmail().isEmpty());
    }

    public boolean isRegistrationComplete() {
        // complete when a name, an email and a password are present,
        // or when a social media account is linked
        return (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName))
                && !TextUtils.isEmpty(email) && passwordAvailable || socialMediaAccountData != null;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

}
