/*
 * A RecyclerView adapter for the list of saved places. setItems swaps the whole list and refreshes
 * every row, while removeItem drops one row by position and animates only that removal. Each bind
 * works out whether the place is allowed, dims it to 0.4 alpha if it is not, and routes taps and
 * menu clicks to the listener set through setListener.
 */
package eu.syrelio.features.menu.bookmarks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.R
import eu.syrelio.api.model.AllowedZip
import eu.syrelio.api.model.Bookmark

/**
 * A row per place (label, street, pickup hint when the user can edit it). With [allowedZips] a
 * place outside them is dimmed and can't be picked; the menu button shows in [editMode].
 */
class BookmarksAdapter(
    private val canEdit: Boolean,
    private val allowedZips: List<AllowedZip>?,
    private val editMode: Boolean
) : RecyclerView.Adapter<BookmarksAdapter.ViewHolder>() {

    interface BookmarkItemListener {
        fun onMenuClicked(view: View, bookmark: Bookmark, position: Int)
        fun onItemClicked(bookmark: Bookmark)
    }

    private var items: List<Bookmark> = emptyList()
    private var listener: BookmarkItemListener? = null

    fun setListener(listener: BookmarkItemListener) {
        this.listener = listener
    }

    fun setItems(items: List<Bookmark>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun showFiltered(items: List<Bookmark>) = setItems(items)

    fun removeItem(position: Int) {
        if (position !in items.indices) return
        // A new list is built instead of changing the given one. An index out of range is ignored
        // before any notification is sent.
        items = items.filterIndexed { index, _ -> index != position }
        notifyItemRemoved(position)
    }

    /**
     * A null list allows every place; an empty list allows none.
     */
    private fun isAllowed(bookmark: Bookmark) = allowedZips == null || allowedZips.any { it.zipCode == bookmark.zip }

    override fun getItemCount() = items.size

    override fun getItemId(position: Int) = items[position].id.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bookmark = items[position]
        val allowed = isAllowed(bookmark)
        holder.label.text = bookmark.label
        holder.street.text = bookmark.streetWithNumber
        holder.hint.text = bookmark.text
        holder.hint.visibility = if (canEdit && !bookmark.text.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.itemView.alpha = if (allowed) 1f else 0.4f
        // The listener is set on every row, a blocked one too, so a tap there does nothing instead
        // of reaching a listener left from a recycled binding.
        holder.itemView.setOnClickListener { if (allowed) listener?.onItemClicked(bookmark) }
        holder.menu.visibility = if (editMode) View.VISIBLE else View.GONE
        // The position is read when the menu is clicked, so it follows earlier removals;
        // RecyclerView gives NO_POSITION (-1) while a change is pending.
        holder.menu.setOnClickListener { listener?.onMenuClicked(it, bookmark, holder.adapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.bookmarkLabel)
        val street: TextView = view.findViewById(R.id.bookmarkStreet)
        val hint: TextView = view.findViewById(R.id.bookmarkHint)
        val menu: View = view.findViewById(R.id.menuButton)
    }
}
