package eu.syrelio.features.profile.paymentaddress

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * Binds a list of choices to a picker: each choice shown by its label, [selected] picked at first,
 * and every pick (the first one too) handed to [onPicked].
 */
object MarkerProvider {

    fun <T> bind(picker: Spinner, choices: List<T>, label: (T) -> String, selected: T?, onPicked: (T) -> Unit) {
        picker.adapter = ArrayAdapter(picker.context, android.R.layout.simple_spinner_dropdown_item, choices.map(label))
        picker.onItemSelectedListener = null
        if (selected != null) picker.setSelection(choices.indexOf(selected))
        picker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = onPicked(choices[position])

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }
}
