/*
 * Carries a UserStatus inside an IllegalStateException with no message.
 */
package eu.syrelio.features.maps

import eu.syrelio.api.model.order.UserStatus

class ConditionsNotSatisfiedException(val conditions: UserStatus) :
    IllegalStateException()
