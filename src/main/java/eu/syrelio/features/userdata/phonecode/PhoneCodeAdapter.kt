/*
 * Fills a spinner with phone codes. setPhoneCodes replaces all entries. Both the closed spinner
 * and its drop-down use the platform's text views, relabelled for each position.
 */
package eu.syrelio.features.userdata.phonecode

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import eu.syrelio.api.model.signup.PhoneCode

/**
 * The phone-code list of a spinner: each code as "Country (+43)", the empty entry by its name.
 */
class PhoneCodeAdapter(context: Context) : ArrayAdapter<PhoneCode>(context, android.R.layout.simple_spinner_item) {

    init {
        // The drop-down layout is also a TextView, so the cast in label holds for drop-down rows.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    fun setPhoneCodes(phoneCodes: List<PhoneCode>) {
        clear()
        addAll(phoneCodes)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
            label(super.getDropDownView(position, convertView, parent), position)

    private fun label(view: View, position: Int): View {
        // getItem is asserted non-null. A null code shows the name alone; otherwise the code
        // follows the name in brackets.
        val phoneCode = getItem(position)!!
        (view as TextView).text = if (phoneCode.phoneCode == null) phoneCode.localizedName
        else "${phoneCode.localizedName} (${phoneCode.phoneCode})"
        return view
    }
}
