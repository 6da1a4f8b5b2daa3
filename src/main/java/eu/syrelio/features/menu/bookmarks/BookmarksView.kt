/*
 * Callbacks from the bookmarks presenter to its screen: list, empty and progress states, the menu
 * and the category, label and pickup hint dialogs, and the outcome of adding, updating or deleting
 * a place.
 */
package eu.syrelio.features.menu.bookmarks

import android.view.View
import eu.syrelio.api.model.BackendError
import eu.syrelio.api.model.Bookmark
import eu.syrelio.api.model.BookmarkCategory

interface BookmarksView {
    fun showPickupHintDialog(pickupHint: String?)
    fun showBookmarks(bookmarks: List<@JvmSuppressWildcards Bookmark>)
    fun showBookmarkMenu(anchorView: View)
    fun onPlaceCreated()
    fun showError(error: BackendError?)
    fun showConnectionError()
    fun onBookmarkSelected(bookmark: Bookmark)
    fun onPlaceDeleted(position: Int)
    fun showProgress()
    fun hideProgress()
    fun onPlaceUpdated(bookmark: Bookmark, position: Int)
    fun showEmptyState()
    fun showLabelDialog(bookmark: Bookmark)
    fun showList()
    fun showCategoryDialog(categories: List<@JvmSuppressWildcards BookmarkCategory>)
}
