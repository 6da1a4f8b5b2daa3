/*
 * Lists a product's phone numbers and dials one when tapped. Setting product maps its phoneData
 * into PhoneNumber items for the controller. The controller's adapter feeds the RecyclerView, and
 * its click callback routes back to onNumberClicked.
 */
package eu.syrelio.features.maps.order.callonly

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.Product
import eu.syrelio.features.main.order.dialogs.PhoneNumber
import eu.syrelio.forms.SpacingDecoration

class CallOnlyView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val numbersView: RecyclerView

    /**
     * Declared with an initializer before the init block runs, so its adapter already exists when
     * init attaches it.
     */
    private val numberController = PhoneNumberController { onNumberClicked(it) }

    var product: Product? = null
        set(value) {
            field = value

            // A null product or one without phone data clears the list.
            val phoneData = value?.phoneData ?: emptyList()
            numberController.phoneNumbers = phoneData
                    .map { PhoneNumber(it.title, it.number) }
        }

    init {
        orientation = VERTICAL

        inflate(context, R.layout.view_call_only, this)

        numbersView = findViewById(R.id.rv_numbers)
        numbersView.addItemDecoration(LastItemExcludingDecoration(context))
        numbersView.layoutManager = LinearLayoutManager(context)
        numbersView.adapter = numberController.adapter
    }

    private fun onNumberClicked(option: PhoneNumber) {
        // Only the number is passed on; the title is just for display.
        phone.call.util.PhoneCalls.dial(context, option.number)
    }

    /**
     * Spacing goes under every item but the last one.
     */
    class LastItemExcludingDecoration(context: Context) : SpacingDecoration(context) {

        override fun shouldApplySpacing(
                parent: RecyclerView,
                child: View,
                view: View?
        ): Boolean {
            val itemCount = parent.adapter?.itemCount ?: 0
            // Example with three items: positions 0 and 1 pass, since 1 < 3 and 2 < 3, while
            // position 2 fails because 3 < 3 is false.
            return parent.getChildViewHolder(child).adapterPosition + 1 < itemCount
        }

    }
}
