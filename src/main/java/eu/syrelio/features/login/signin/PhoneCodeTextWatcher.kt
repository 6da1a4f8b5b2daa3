package eu.syrelio.features.login.signin

import android.text.Editable
import android.text.TextWatcher
import eu.syrelio.api.model.signup.PhoneCode

/**
 * Watches the phone number for a typed country code ("+43 ..." or "0043 ..."): the longest code of
 * [phoneCodes] it starts with is handed to [onPhoneCode] with its position and the rest of the
 * number.
 */
class PhoneCodeTextWatcher(
        private val phoneCodes: List<PhoneCode>,
        private val onPhoneCode: (Int, String) -> Unit
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        val text = s.toString().trim()
        val number = when {
            text.startsWith("+") -> text
            text.startsWith("00") -> "+" + text.substring(2)
            else -> return
        }
        val position = phoneCodes.indices
                .filter { phoneCodes[it].phoneCode != null && number.startsWith(phoneCodes[it].phoneCode) }
                .maxByOrNull { phoneCodes[it].phoneCode.length } ?: return
        onPhoneCode(position, number.substring(phoneCodes[position].phoneCode.length).trim())
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
