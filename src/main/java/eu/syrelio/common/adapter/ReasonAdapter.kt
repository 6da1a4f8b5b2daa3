package eu.syrelio.common.adapter

import android.content.Context
import android.widget.ArrayAdapter

/** A list of cancellation reasons, one text row each. The context must be at hand. */
class ReasonAdapter(context: Context?, reasons: Array<String>) :
        ArrayAdapter<String>(requireNotNull(context), android.R.layout.simple_list_item_1, reasons)
