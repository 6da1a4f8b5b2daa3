package eu.syrelio.common.validation

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout
import eu.syrelio.R

/**
 * Shows an error at [layout] while its text (besides surrounding blanks) is shorter than
 * [minLength] characters, and clears it once the text is long enough.
 */
class MinLengthTextWatcher(private val layout: TextInputLayout, private val minLength: Int) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        layout.error = if (s.trim().length < minLength) {
            layout.context.resources.getQuantityString(R.plurals.validation_error_min_length, minLength, minLength)
        } else {
            null
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}
