package eu.syrelio.features.maps.rating

import eu.syrelio.features.maps.active.OrderMessageViewModel

/** The reason picker's choice: the same as a message to the driver. */
class SelectMessageViewModel : OrderMessageViewModel() {

    fun setMessageText(message: String) = updateText(message)
}
