/*
 * Singleton Action with an empty run, used where a completion callback must do nothing.
 */
package eu.syrelio.features.maps.active

import io.reactivex.functions.Action

object NoOpRunAction2 : Action {
    override fun run() {}
}
