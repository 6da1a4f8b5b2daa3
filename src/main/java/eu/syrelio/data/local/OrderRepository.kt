package eu.syrelio.data.local

/** What the order history hands the cancel presenter; the device keeps no orders of its own. */
class OrderRepository
