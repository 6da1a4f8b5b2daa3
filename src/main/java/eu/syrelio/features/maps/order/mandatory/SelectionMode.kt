package eu.syrelio.features.maps.order.mandatory

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

/** Which items of a list are chosen: one ([SingleSelection]) or any number ([MultiSelection]). */
sealed class SelectionMode<T> {

    private val changes = PublishRelay.create<Unit>()

    /** Emits after each change made by [select]. */
    fun onSelectionChanged(): Observable<Unit> = changes

    abstract fun isSelected(item: Any?): Boolean

    abstract fun select(item: T)

    protected fun changed() = changes.accept(Unit)

    /** Selecting the chosen item again clears it only when [allowsNone]. */
    class SingleSelection<T>(val allowsNone: Boolean = false) : SelectionMode<T>() {

        class Selection<T>(var value: T? = null)

        val selection = Selection<T>()

        override fun isSelected(item: Any?) = item != null && item == selection.value

        override fun select(item: T) {
            if (item == selection.value && !allowsNone) return
            selection.value = if (item == selection.value) null else item
            changed()
        }
    }

    /** Selecting an item toggles it. */
    class MultiSelection<T> : SelectionMode<T>() {

        val selectedItems = linkedSetOf<T>()

        override fun isSelected(item: Any?) = item in selectedItems

        override fun select(item: T) {
            if (!selectedItems.remove(item)) selectedItems += item
            changed()
        }
    }
}
