/*
 * Each method calls the backend on the io scheduler and changes the favorite_locations table in a
 * transaction only after that call succeeds. Errors go to an empty handler, so a failed call
 * leaves the table as it was. The disposables are discarded, so callers can neither wait for nor
 * cancel the work.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.Bookmark
import eu.syrelio.storage.AppDatabase
import eu.syrelio.storage.locations.RecentLocation
import io.reactivex.schedulers.Schedulers

/** Bookmarks a recent location at the backend, or removes its bookmark, and marks it so locally. */
class UpdateFavoritesUseCase(private val api: TaxiBackendApi, private val database: AppDatabase) {

    fun add(location: RecentLocation) {
        api.addBookmark(Bookmark(AddressConverter.toApiAddress(location.toOrderAddress())))
                .subscribeOn(Schedulers.io())
                .subscribe({ bookmark ->
                    database.runInTransaction {
                        // Stores the backend's bookmark id and category id (empty when null), an
                        // empty label, a NULL icon and the current time in milliseconds.
                        database.openHelper.writableDatabase.execSQL("INSERT OR REPLACE INTO favorite_locations "
                                + "(location, bookmarkId, categoryId, categoryLabel, categoryIcon, timestamp) VALUES (?, ?, ?, ?, NULL, ?)",
                                arrayOf<Any>(location.id, bookmark.id, bookmark.categoryId.orEmpty(), "", System.currentTimeMillis()))
                    }
                }, {})
    }

    fun remove(location: RecentLocation) {
        // Without a favorite id there is no bookmark to delete, so no call is made.
        val bookmarkId = location.favorite?.favoriteId ?: return
        api.deleteBookmark(bookmarkId)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    database.runInTransaction {
                        database.openHelper.writableDatabase.execSQL("DELETE FROM favorite_locations WHERE bookmarkId = ?", arrayOf<Any>(bookmarkId))
                    }
                }, {})
    }
}
