/*
 * Singleton Action whose run does nothing, for callbacks needing no work.
 */
package eu.syrelio.features.maps.active

import io.reactivex.functions.Action

object NoOpRunAction : Action {
    override fun run() {}
}
