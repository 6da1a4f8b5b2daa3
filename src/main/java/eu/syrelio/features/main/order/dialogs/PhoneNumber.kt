package eu.syrelio.features.main.order.dialogs

/** A phone number to call: the call-only card's name for [NumberOption]. */
typealias PhoneNumber = NumberOption
