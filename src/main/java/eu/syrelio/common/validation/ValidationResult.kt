package eu.syrelio.common.validation

import androidx.annotation.StringRes

/** The outcome of checking a field's text. */
sealed class ValidationResult {

    object Valid : ValidationResult()

    /** Invalid, with the message to show at the field. */
    data class Invalid(@StringRes val message: Int) : ValidationResult()
}
