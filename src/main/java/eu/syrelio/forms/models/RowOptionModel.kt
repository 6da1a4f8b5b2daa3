package eu.syrelio.forms.models

import android.view.View
import android.widget.TextView
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.R
import eu.syrelio.text.Text
import eu.syrelio.text.bindText

/** A row with a title and, below it, the value; a tap on an editable row runs [onRowClicked]. */
abstract class RowOptionModel(option: FormOption<*>) : FormOptionModel(option) {

    protected abstract val title: Text

    protected abstract fun valueText(view: View): Text

    protected abstract fun onRowClicked(view: View)

    override fun getDefaultLayout() = R.layout.form_option_row

    override fun bind(view: View) {
        super.bind(view)
        bindText(view.findViewById<TextView>(R.id.form_title), title)
        bindText(view.findViewById<TextView>(R.id.form_value), valueText(view))
        view.setOnClickListener { if (!isReadonly) onRowClicked(it) }
    }
}
