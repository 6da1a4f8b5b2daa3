package eu.syrelio.features.menu.favoritedriver

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.FavoriteDriver
import eu.syrelio.api.model.Order
import eu.syrelio.api.model.order.FavoriteDriverData
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.common.cache.CachedStore
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * The user's favourite drivers from the backend, grouped by city. The last list loaded is kept in
 * [cache] and shown at once while the backend is asked again.
 */
class FavoriteDriverPresenterImpl(
    private val cache: CachedStore<List<FavoriteDriver>>,
    private val view: FavoriteDriverView,
    private val api: TaxiBackendApi
) : FavoriteDriverPresenter {

    override fun loadDrivers() {
        val cached = cache.get()
        cached?.let(::show)
        api.getFavoriteDrivers()
            .map { drivers -> drivers.sortedBy { it.city.orEmpty() } }
            .doOnSuccess(cache::put)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::show) { error ->
                Timber.e(error)
                if (cached == null) show(emptyList())
            }
    }

    private fun show(drivers: List<FavoriteDriver>) {
        view.showFavorites(drivers)
        view.onFavoriteDriversLoaded(drivers)
        if (drivers.isEmpty()) view.onEmpty()
    }

    /** A row itself has no action; its edit button renames the driver. */
    override fun onDriverClicked(driver: FavoriteDriver) {}

    override fun renameDriver(name: String, driver: FavoriteDriver) {
        api.renameFavoriteDriver(driver.iD, FavoriteDriverData(name))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::loadDrivers, Timber::e)
    }

    /** Keeps the order's driver as a favourite under [title]. */
    override fun addFavorite(order: Order, title: String) {
        val option = order.favoriteDriverOption
        api.updateFavoriteDriver(order.id, OrderUpdate.ofValue(option.id, FavoriteDriverData(title), FavoriteDriverData::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                cache.clear()
                view.onFavoriteStatusSet()
            }, Timber::e)
    }
}
