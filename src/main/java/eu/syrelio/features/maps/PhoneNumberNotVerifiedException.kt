/*
 * Signals an unverified phone number and carries the related ProductCondition.
 */
package eu.syrelio.features.maps

import eu.syrelio.api.model.order.ProductCondition

class PhoneNumberNotVerifiedException(val condition: ProductCondition) : IllegalStateException()
