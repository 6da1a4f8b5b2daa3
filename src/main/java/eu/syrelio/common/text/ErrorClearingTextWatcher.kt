package eu.syrelio.common.text

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout

/** Clears the error shown at [layout] as soon as its text is edited. */
class ErrorClearingTextWatcher(private val layout: TextInputLayout) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        layout.error = null
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
