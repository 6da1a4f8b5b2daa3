package eu.syrelio.common.validation

import android.util.Patterns
import com.google.android.material.textfield.TextInputLayout
import eu.syrelio.R

/** Accepts an e-mail address (surrounding blanks are ignored). */
open class EmailValidator(layout: TextInputLayout) : FieldValidator(layout) {

    override fun checkText(text: String): ValidationResult =
            if (Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()) ValidationResult.Valid
            else ValidationResult.Invalid(R.string.validation_error_email)
}

/** Accepts a password of at least [MIN_LENGTH] characters, the rule of the set-password screen. */
open class PasswordValidator(layout: TextInputLayout) : FieldValidator(layout) {

    override fun checkText(text: String): ValidationResult =
            if (text.length >= MIN_LENGTH) ValidationResult.Valid
            else ValidationResult.Invalid(R.string.validation_error_password)

    companion object {
        const val MIN_LENGTH = 6
    }
}

/** Accepts a text of at least [minLength] characters besides surrounding blanks. */
open class LengthValidator(layout: TextInputLayout, private val minLength: Int) : FieldValidator(layout) {

    override fun checkText(text: String): ValidationResult =
            if (text.trim().length >= minLength) ValidationResult.Valid
            else ValidationResult.Invalid(R.string.validation_error_required)
}
