package eu.syrelio.features.login.signin

import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.fragment.app.Fragment

/**
 * Scrolls the form to [field] once its scroll view has been laid out again (the keyboard
 * shrinks it), then stops listening.
 */
class ScrollToFieldListener(private val fragment: Fragment, private val field: EditText) : View.OnLayoutChangeListener {

    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        view.removeOnLayoutChangeListener(this)
        if (!fragment.isAdded) {
            return
        }
        val scrollView = view as ScrollView
        val visible = android.graphics.Rect()
        field.getDrawingRect(visible)
        scrollView.offsetDescendantRectToMyCoords(field, visible)
        scrollView.smoothScrollTo(0, visible.top)
    }
}
