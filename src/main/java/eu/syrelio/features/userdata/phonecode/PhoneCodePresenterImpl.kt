/*
 * Builds the phone-code list the view shows and keeps the current choice in a relay that replays
 * it to each new subscriber. loadPhoneCodes fills the list and hands it to the view.
 * selectPosition and selectCountry then index into that same list, so they find countries only
 * after a load, and clear empties the list again. Index 0 always holds the empty entry.
 */
package eu.syrelio.features.userdata.phonecode

import android.content.Context
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.R
import eu.syrelio.api.model.signup.PhoneCode
import eu.syrelio.common.brandingconfig.BrandingConfig
import io.reactivex.Observable
import java.util.Locale

/**
 * The branding's phone codes, named by their country in the device's language and sorted by that
 * name, after an empty entry at position 0 that stands for "none chosen".
 */
class PhoneCodePresenterImpl(context: Context, private val view: PhoneCodeView) : PhoneCodePresenter {

    /**
     * The empty entry is both the relay's starting value and the fallback for a position outside
     * the list, e.g. position 7 when three entries are loaded.
     */
    private val empty = PhoneCode().apply {
        isoCode = PhoneCode.CODE_EMPTY
        localizedName = context.getString(R.string.register_phone_code_hint)
    }
    private val phoneCodes = mutableListOf<PhoneCode>()
    private val selected = BehaviorRelay.createDefault(empty)

    override fun loadPhoneCodes() {
        val codes = BrandingConfig.getInstance().getPhoneCodes()
        // Names each code after its country in the default locale, using only the ISO code.
        codes.forEach { it.localizedName = Locale("", it.isoCode).displayCountry }
        phoneCodes.clear()
        phoneCodes.add(empty)
        phoneCodes.addAll(codes.sorted())
        view.onPhoneCodesLoaded(phoneCodes)
    }

    override fun getSelectedPhoneCode(): PhoneCode = selected.value!!

    override fun selectedPhoneCode(): Observable<PhoneCode> = selected

    override fun selectPosition(position: Int) {
        selected.accept(phoneCodes.getOrElse(position) { empty })
    }

    override fun selectCountry(code: String?) {
        // The identity check keeps the empty entry from matching. The result is -1 when nothing
        // matches, and the check below skips both -1 and 0.
        val position = phoneCodes.indexOfFirst { it !== empty && (it.isoCode.equals(code, ignoreCase = true) || it.phoneCode == code) }
        if (position > 0) {
            view.setPhoneCodePosition(position)
            selectPosition(position)
        }
    }

    override fun clear() {
        phoneCodes.clear()
        selected.accept(empty)
    }
}
