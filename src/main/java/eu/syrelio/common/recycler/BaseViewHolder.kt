package eu.syrelio.common.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A view holder that shows one item of type [T]; null leaves the views as they are bound. */
abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    protected abstract fun bind(view: View, item: T?)

    fun bindItem(item: T?) = bind(itemView, item)
}
