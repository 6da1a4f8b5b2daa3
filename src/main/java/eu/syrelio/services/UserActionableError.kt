/*
 * An exception carrying a callback that runAction invokes when called.
 */
package eu.syrelio.services

class UserActionableError(private val action: () -> Unit) : IllegalStateException() {

    fun runAction() = action()
}
