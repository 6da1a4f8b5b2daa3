package eu.syrelio.features.userdata.phonecode

import eu.syrelio.api.model.signup.PhoneCode

interface PhoneCodeView {

    fun onPhoneCodesLoaded(phoneCodes: List<@JvmSuppressWildcards PhoneCode>)

    /** Moves the phone-code list to [position]; screens answer to either name. */
    fun setPhoneCodePosition(position: Int) = selectCountry(position)

    fun selectCountry(position: Int) {}
}
