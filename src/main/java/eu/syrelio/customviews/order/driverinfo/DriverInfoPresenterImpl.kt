/*
 * Holds the favourite-driver option set last. On removeFavorite it sends the backend a copy with
 * isActive false and reports success or failure to the view on the main thread.
 */
package eu.syrelio.customviews.order.driverinfo

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.FavoriteDriverData
import eu.syrelio.api.model.order.OptionFavoriteDriver
import eu.syrelio.api.model.order.OrderUpdate
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber

/** Takes the order's driver off the favourites through the order's favourite-driver option. */
class DriverInfoPresenterImpl(
    private val view: DriverInfoView,
    private val api: TaxiBackendApi
) : DriverInfoPresenter {

    private var option: OptionFavoriteDriver? = null

    override fun setOption(option: OptionFavoriteDriver?) {
        this.option = option
    }

    override fun removeFavorite(orderId: String) {
        // If no option has been set yet, nothing is sent and the view is not told.
        val option = option ?: return
        // copy keeps every other field of the favourite driver and changes only isActive.
        val data = option.favoriteDriver.copy(isActive = false)
        api.updateFavoriteDriver(orderId, OrderUpdate.ofValue(option.id, data, FavoriteDriverData::class.java))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.onDriverDeleted(true) }, { Timber.e(it); view.onDriverDeleted(false) })
    }
}
