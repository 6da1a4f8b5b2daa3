/*
 * Callback that forwards each driver token, null included, unchanged to the receiver's
 * favoriteDriverClicked.
 */
package eu.syrelio.features.maps.active

class FavoriteDriverClickAdapter(private val receiver: ActiveOrderActions) : (String?) -> Unit {

    override fun invoke(driverToken: String?) = onFavoriteDriverClicked(driverToken)

    fun onFavoriteDriverClicked(driverToken: String?) {
        receiver.favoriteDriverClicked(driverToken)
    }
}
