package eu.syrelio.features.userdata.phonecode

import eu.syrelio.api.model.signup.PhoneCode
import io.reactivex.Observable

interface PhoneCodePresenter {

    fun loadPhoneCodes()

    /** The chosen phone code; the empty entry while none is chosen. */
    fun getSelectedPhoneCode(): PhoneCode

    fun selectedPhoneCode(): Observable<PhoneCode>

    fun selectPosition(position: Int)

    fun onPhoneCodeSelected(position: Int) = selectPosition(position)

    /** Chooses the phone code of a country, given by its ISO code or its phone code. */
    fun selectCountry(code: String?)

    fun preselectCountry(code: String?) = selectCountry(code)

    fun clear()
}
