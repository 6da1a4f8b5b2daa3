package eu.syrelio.features.autocomplete.prediction

import eu.syrelio.api.model.order.Address
import eu.syrelio.features.places.model.OrderReference

typealias Prediction<T> = OrderReference<T>

/** A suggestion that names no exact address (e.g. a street without a house number): [address] is as far as it goes. */
class PredictionResolveException(val address: Address) : IllegalStateException("Not an exact address: $address")
