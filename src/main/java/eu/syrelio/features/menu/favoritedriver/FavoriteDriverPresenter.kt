/*
 * Loads favourite drivers, handles a tap, renames a driver and saves an order's driver as a
 * favourite.
 */
package eu.syrelio.features.menu.favoritedriver

import eu.syrelio.api.model.FavoriteDriver
import eu.syrelio.api.model.Order

interface FavoriteDriverPresenter {
    fun loadDrivers()
    fun onDriverClicked(driver: FavoriteDriver)
    fun renameDriver(name: String, driver: FavoriteDriver)
    fun addFavorite(order: Order, title: String)
}
