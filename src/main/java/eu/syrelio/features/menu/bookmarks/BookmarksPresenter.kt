/*
 * Operations the bookmarks screen calls on its presenter: loading the list, selecting a place
 * through its row or its menu, then changing that selected place's category, label, pickup hint or
 * address, and saving or deleting it.
 */
package eu.syrelio.features.menu.bookmarks

import android.view.View
import eu.syrelio.api.model.Address
import eu.syrelio.api.model.Bookmark
import eu.syrelio.api.model.BookmarkCategory

interface BookmarksPresenter {
    fun loadBookmarks()
    fun getBookmarks(): List<Bookmark>
    fun onItemCountChanged(count: Int)
    fun onBookmarkMenuClicked(anchorView: View, bookmark: Bookmark, position: Int)
    fun selectBookmark(anchorView: View?, bookmark: Bookmark)
    fun getSelectedBookmark(): Bookmark?
    fun changeCategory()
    fun updateCategory(category: BookmarkCategory)
    fun updateLabel(label: String)
    fun changePickupHint()
    fun updatePickupHint(pickupHint: String)
    fun updateAddress(address: Address)
    fun addBookmark(bookmark: Bookmark)
    fun saveSelectedBookmark()
    fun deleteSelectedBookmark()
    fun detach()
}
