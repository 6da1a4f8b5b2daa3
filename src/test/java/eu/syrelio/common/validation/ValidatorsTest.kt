/*
 * Drives the field validators on real TextInputLayout and EditText views in a themed context. The
 * helper field builds a layout around an input, creates the validator and registers it as the
 * input's text watcher; accepts then sets the text and asks isValid. The later tests check that
 * typing alone only clears an error, that only validate shows one, and that MinLengthTextWatcher
 * sets and clears its own message.
 */
package eu.syrelio.common.validation

import android.view.ContextThemeWrapper
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import eu.syrelio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ValidatorsTest {

    /**
     * TextInputLayout refuses to be created without an AppCompat or Material theme, hence the
     * wrapper with AppTheme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    private fun field(validator: (TextInputLayout) -> FieldValidator): Pair<EditText, FieldValidator> {
        val layout = TextInputLayout(context)
        val input = EditText(context)
        layout.addView(input)
        return input to validator(layout).also { input.addTextChangedListener(it) }
    }

    private fun FieldValidator.accepts(input: EditText, text: String): Boolean {
        input.setText(text)
        return isValid()
    }

    @Test
    fun eachValidatorAcceptsAndRejectsByItsRule() {
        val (email, emailValidator) = field(::EmailValidator)
        // Surrounding spaces are accepted; an address without a top-level part is not.
        assertTrue(emailValidator.accepts(email, " jane@example.com "))
        assertFalse(emailValidator.accepts(email, "jane@example"))

        val (password, passwordValidator) = field(::PasswordValidator)
        // Six characters is the shortest password accepted.
        assertFalse(passwordValidator.accepts(password, "12345"))
        assertTrue(passwordValidator.accepts(password, "123456"))

        val (name, lengthValidator) = field { LengthValidator(it, 2) }
        // The text is trimmed before it is counted, so a padded single letter falls below the
        // minimum of 2.
        assertFalse(lengthValidator.accepts(name, " a "))
        assertTrue(lengthValidator.accepts(name, "ab"))
    }

    @Test
    fun typingClearsAnErrorThatOnlyValidateShows() {
        val layout = TextInputLayout(context).apply { addView(EditText(context)) }
        val validator = EmailValidator(layout)
        layout.editText!!.addTextChangedListener(validator)
        val results = validator.observeResult().test()

        layout.editText!!.setText("jane")
        // Invalid text on its own shows no error while typing.
        assertNull(layout.error)
        validator.validate()
        assertEquals(context.getString(R.string.validation_error_email), layout.error)
        layout.editText!!.setText("jane@example.com")
        assertNull(layout.error)
        // After the valid text, the last value on the result stream is Valid.
        assertEquals(ValidationResult.Valid, results.values().last())
    }

    @Test
    fun minLengthWatcherShowsAndClearsItsError() {
        val layout = TextInputLayout(context).apply { addView(EditText(context)) }
        layout.editText!!.addTextChangedListener(MinLengthTextWatcher(layout, 3))

        layout.editText!!.setText("ab")
        assertEquals("Please enter at least 3 characters", layout.error)
        layout.editText!!.setText("abc")
        assertNull(layout.error)
    }
}
