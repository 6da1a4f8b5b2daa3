package eu.syrelio.features.maps.order

import javax.inject.Inject

/**
 * Held by the active order screen.
 */
class OrderManager @Inject constructor()
