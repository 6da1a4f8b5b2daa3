package eu.syrelio.common.adapter

import android.content.Context
import android.widget.ArrayAdapter

/** A list of plain text rows, one per item. */
class ItemArrayAdapter(context: Context, items: Array<String>) :
        ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items)
