/*
 * Shows or hides the soft keyboard for a view through the InputMethodManager of that view's
 * context.
 */
package common.ui.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Shows and hides the soft keyboard. */
object KeyboardUtils {

    @JvmStatic
    fun hideKeyboard(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        // Focus comes first, since the keyboard is shown for the focused view.
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun inputMethodManager(view: View) =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
