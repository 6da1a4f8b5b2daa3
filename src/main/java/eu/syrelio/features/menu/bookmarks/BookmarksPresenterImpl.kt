package eu.syrelio.features.menu.bookmarks

import android.content.Context
import android.view.View
import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.client.taxibackend.toBackendError
import eu.syrelio.api.model.Address
import eu.syrelio.api.model.Bookmark
import eu.syrelio.api.model.BookmarkCategory
import eu.syrelio.common.cache.CachedStore
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

/**
 * The user's favourite places at the backend; the last list loaded is kept in [cache] and shown at
 * once. A place is picked from the list, or chosen for its menu: it then gets a new category and
 * label, pickup hint or address, or is deleted. A new place is asked for its label before it is
 * sent, as is a place given a new category.
 */
class BookmarksPresenterImpl(
    private val context: Context,
    private val cache: CachedStore<List<Bookmark>>,
    private val view: BookmarksView,
    private val api: TaxiBackendApi
) : BookmarksPresenter {

    private val disposables = CompositeDisposable()
    private var bookmarks: List<Bookmark> = emptyList()
    private var selected: Bookmark? = null
    private var selectedPosition = -1

    override fun loadBookmarks() {
        cache.get()?.let(::show)
        view.showProgress()
        disposables += api.getBookmarks()
            .doOnSuccess(cache::put)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideProgress()
                show(it)
            }, ::showError)
    }

    private fun show(bookmarks: List<Bookmark>) {
        this.bookmarks = bookmarks
        view.showBookmarks(bookmarks)
        onItemCountChanged(bookmarks.size)
    }

    override fun getBookmarks() = bookmarks

    override fun onItemCountChanged(count: Int) {
        if (count == 0) view.showEmptyState() else view.showList()
    }

    override fun onBookmarkMenuClicked(anchorView: View, bookmark: Bookmark, position: Int) {
        select(bookmark, position)
        view.showBookmarkMenu(anchorView)
    }

    override fun selectBookmark(anchorView: View?, bookmark: Bookmark) {
        select(bookmark, bookmarks.indexOf(bookmark))
        view.onBookmarkSelected(bookmark)
    }

    private fun select(bookmark: Bookmark, position: Int) {
        selected = bookmark
        selectedPosition = position
    }

    override fun getSelectedBookmark() = selected

    /** The backend's categories; with none, the app's own "other" category is offered. */
    override fun changeCategory() {
        disposables += api.getBookmarkCategories()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ categories ->
                view.showCategoryDialog(categories.ifEmpty { listOf(BookmarkCategory.getOther(context)) })
            }, ::showError)
    }

    override fun updateCategory(category: BookmarkCategory) {
        val bookmark = selected ?: return
        bookmark.categoryId = category.id
        bookmark.icon = category.icon
        view.showLabelDialog(bookmark)
    }

    override fun updateLabel(label: String) {
        selected?.label = label
    }

    override fun changePickupHint() {
        selected?.let { view.showPickupHintDialog(it.text) }
    }

    override fun updatePickupHint(pickupHint: String) {
        val bookmark = selected ?: return
        bookmark.text = pickupHint
        saveSelectedBookmark()
    }

    /** The selected place moves to [address] and keeps its id, category, label and pickup hint. */
    override fun updateAddress(address: Address) {
        val old = selected ?: return
        selected = Bookmark(address).apply {
            id = old.id
            categoryId = old.categoryId
            icon = old.icon
            label = old.label
            text = old.text
        }
        saveSelectedBookmark()
    }

    override fun addBookmark(bookmark: Bookmark) {
        select(bookmark, -1)
        view.showLabelDialog(bookmark)
    }

    /** Adds the selected place at the backend when it has no id yet, else updates it. */
    override fun saveSelectedBookmark() {
        val bookmark = selected ?: return
        val position = selectedPosition
        val id = bookmark.id
        view.showProgress()
        val request: Single<Bookmark> = if (id == null) api.addBookmark(bookmark) else api.updateBookmark(id, bookmark)
        disposables += request
            .doOnSuccess { cache.clear() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ saved ->
                view.hideProgress()
                if (id == null) view.onPlaceCreated() else view.onPlaceUpdated(saved, position)
            }, ::showError)
    }

    override fun deleteSelectedBookmark() {
        val bookmark = selected ?: return
        val position = selectedPosition
        disposables += api.deleteBookmark(bookmark.id)
            .doOnComplete { cache.clear() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                selected = null
                bookmarks = bookmarks - bookmark
                view.onPlaceDeleted(position)
            }, ::showError)
    }

    private fun showError(error: Throwable) {
        Timber.e(error)
        view.hideProgress()
        val failure = error as? RetrofitException
        if (failure?.kind == RetrofitException.ErrorKind.NETWORK) view.showConnectionError()
        else view.showError(failure?.toBackendError())
    }

    override fun detach() {
        disposables.clear()
    }
}
