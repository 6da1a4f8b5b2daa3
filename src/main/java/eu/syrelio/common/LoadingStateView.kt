package eu.syrelio.common

import android.view.View

/**
 * The error state of a screen part: [view] is shown while there is an error. [setup] runs once on
 * the view, e.g. to wire its retry button.
 */
class LoadingStateView(private val view: View, setup: (View) -> Unit) {

    init {
        setup(view)
    }

    fun showError(error: Boolean) {
        view.visibility = if (error) View.VISIBLE else View.GONE
    }
}
