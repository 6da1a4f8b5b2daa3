package eu.syrelio.features.orders

/** The active order's state and actions: the active order's view model. */
typealias ActiveOrderController = eu.syrelio.features.maps.active.OrderViewModel
