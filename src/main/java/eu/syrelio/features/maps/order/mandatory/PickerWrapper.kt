package eu.syrelio.features.maps.order.mandatory

import android.widget.NumberPicker

/**
 * Shows a list of items on a [NumberPicker] wheel, each under its [label]. Turning the wheel
 * reports the item; a list without items calls [onClear].
 */
class PickerWrapper<T>(val picker: NumberPicker, private val onClear: () -> Unit, private val label: (T) -> String) {

    private var items: List<T> = emptyList()

    val selected: T? get() = items.getOrNull(picker.value)

    fun setItems(items: List<T>) {
        this.items = items
        // The old labels must go before the range shrinks below their count.
        picker.displayedValues = null
        picker.minValue = 0
        picker.maxValue = maxOf(items.size - 1, 0)
        picker.displayedValues = if (items.isEmpty()) arrayOf("") else items.map(label).toTypedArray()
        if (items.isEmpty()) onClear()
    }

    fun setOnSelected(listener: (T) -> Unit) {
        picker.setOnValueChangedListener { _, _, index -> items.getOrNull(index)?.let(listener) }
    }

    fun select(item: T) {
        items.indexOf(item).takeIf { it >= 0 }?.let { picker.value = it }
    }
}
