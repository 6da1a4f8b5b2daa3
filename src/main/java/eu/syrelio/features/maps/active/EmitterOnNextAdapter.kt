/*
 * Int callback that passes each value straight to the wrapped ObservableEmitter's onNext.
 */
package eu.syrelio.features.maps.active

import io.reactivex.ObservableEmitter

class EmitterOnNextAdapter(private val emitter: ObservableEmitter<Int>) : (Int) -> Unit {

    override fun invoke(value: Int) = onNextValue(value)

    fun onNextValue(value: Int) {
        emitter.onNext(value)
    }
}
