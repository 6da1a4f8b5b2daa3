package eu.syrelio.features.menu.favoritedriver

import eu.syrelio.api.model.FavoriteDriver

/** What the favourite-driver screens are told; each screen takes the calls it shows. */
interface FavoriteDriverView {
    fun showFavorites(result: List<FavoriteDriver>) {}
    fun onEmpty() {}
    fun onFavoriteDriversLoaded(favoriteDrivers: List<FavoriteDriver>) {}
    fun onFavoriteStatusSet() {}
}
