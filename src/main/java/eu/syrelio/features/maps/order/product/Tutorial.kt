package eu.syrelio.features.maps.order.product

import android.content.SharedPreferences
import android.view.View
import eu.syrelio.R
import eu.syrelio.api.model.order.OrderMode
import eu.syrelio.api.model.order.Product
import eu.syrelio.resource.Resource
import io.reactivex.Observable

/** A hint of the product step: its text ([hint], 0 for none) and what happens once the sheet was opened. */
class TutorialStep(val hint: Int, private val expanded: () -> Unit) {

    fun onExpanded() = expanded()

    companion object {
        @JvmField
        val NONE = TutorialStep(0) {}
    }
}

/** Shows "drag up for more options" with an orderable product until the user has opened the options once. */
class TutorialHelper(private val preferences: SharedPreferences) {

    fun steps(product: Observable<Resource<Product>>): Observable<TutorialStep> = product.map { resource ->
        val orderable = resource.data?.mode == OrderMode.AVAILABLE
        if (orderable && !preferences.getBoolean(KEY_OPTIONS_SEEN, false)) {
            TutorialStep(R.string.drag_tutorial_hint) { preferences.edit().putBoolean(KEY_OPTIONS_SEEN, true).apply() }
        } else {
            TutorialStep.NONE
        }
    }.distinctUntilChanged { a, b -> a.hint == b.hint }

    private companion object {
        const val KEY_OPTIONS_SEEN = "tutorial_options_seen"
    }
}

/** Nudges [view] (the options sheet) up and down while a hint shows. */
class TutorialHelperStep(view: View) {

    private val hint = BottomSheetDragHint(view, liftDp = 12f, delayMillis = 0)

    fun show() = hint.start()

    fun hide() = hint.stop()
}
