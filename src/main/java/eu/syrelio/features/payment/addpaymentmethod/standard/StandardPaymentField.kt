package eu.syrelio.features.payment.addpaymentmethod.standard

import android.content.Context
import android.view.View
import android.widget.TextView
import com.github.dkharrat.nexusdialog.FormElementController
import eu.syrelio.features.business.SelectedCostCenter

/**
 * A payment field whose value is a cost centre: a tap asks [onClick] for one, and the picked
 * centre's code becomes the value.
 */
class StandardPaymentField(
        context: Context,
        name: String,
        private val hint: String?,
        private val onClick: (StandardPaymentField) -> Unit
) : FormElementController(context, name) {

    private lateinit var textView: TextView

    override fun createView(): View = TextView(context).apply {
        textView = this
        hint = this@StandardPaymentField.hint ?: name
        setOnClickListener { onClick(this@StandardPaymentField) }
    }

    override fun refresh() {
        textView.text = model?.getValue(name)?.toString()
    }

    fun setCostCenter(costCenter: SelectedCostCenter) {
        model?.setValue(name, costCenter.costCenter)
        refresh()
    }
}
