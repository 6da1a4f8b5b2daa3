/*
 * Lets the driver card give the order's favourite-driver option first, then remove the favourite.
 */
package eu.syrelio.customviews.order.driverinfo

import eu.syrelio.api.model.order.OptionFavoriteDriver

interface DriverInfoPresenter {
    fun setOption(option: OptionFavoriteDriver?)
    fun removeFavorite(orderId: String)
}
