package eu.syrelio.common.recycler

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled to within [THRESHOLD] items of its end: once per
 * item count, so a page is requested again only after the last one arrived.
 */
abstract class ListPagingScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private var requestedAt = -1

    abstract fun onLoadMore(recyclerViewItemCount: Int, lastItemPosition: Int)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = layoutManager.itemCount
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (dy > 0 && itemCount != requestedAt && lastVisible >= itemCount - 1 - THRESHOLD) {
            requestedAt = itemCount
            onLoadMore(itemCount, lastVisible)
        }
    }

    private companion object {
        const val THRESHOLD = 5
    }
}
