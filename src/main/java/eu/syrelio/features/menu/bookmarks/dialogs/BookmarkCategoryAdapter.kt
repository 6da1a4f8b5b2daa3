/*
 * Feeds bookmark categories to an AdapterView as one row per category, each the platform's simple
 * one-line item showing the category's name.
 */
package eu.syrelio.features.menu.bookmarks.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import eu.syrelio.api.model.BookmarkCategory

/** A row per category, showing its name. */
class BookmarkCategoryAdapter(private val context: Context) : BaseAdapter() {

    private var items: List<BookmarkCategory> = emptyList()

    fun setItems(items: List<BookmarkCategory>?) {
        // A null list leaves no rows, and the notify call makes the attached view redraw.
        this.items = items.orEmpty()
        notifyDataSetChanged()
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    /**
     * The position doubles as the row id, so ids refer to places in the current list only.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as is and only its text is reset.
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text = items[position].name
        return view
    }
}
