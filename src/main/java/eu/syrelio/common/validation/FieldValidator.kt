package eu.syrelio.common.validation

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Checks the text of a [TextInputLayout] as it changes (add it as the edit text's TextWatcher).
 * Typing only clears an error once the text is valid; [validate] shows the error of an invalid
 * text.
 */
abstract class FieldValidator(private val layout: TextInputLayout) : TextWatcher {

    private val results = BehaviorSubject.create<ValidationResult>()

    protected abstract fun checkText(text: String): ValidationResult

    /** Every result, the latest first. */
    fun observeResult(): Observable<ValidationResult> = results

    /** Checks the current text; its error is shown only if [showError]. */
    fun initialize(showError: Boolean) {
        check(showError)
    }

    /** Checks the current text and shows its error. */
    fun validate() {
        check(true)
    }

    fun isValid(): Boolean = results.value == ValidationResult.Valid

    override fun afterTextChanged(s: Editable) {
        check(false)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    private fun check(showError: Boolean) {
        val result = checkText(layout.editText?.text?.toString() ?: "")
        when {
            result is ValidationResult.Invalid && showError -> layout.error = layout.context.getString(result.message)
            result == ValidationResult.Valid -> layout.error = null
        }
        results.onNext(result)
    }
}
