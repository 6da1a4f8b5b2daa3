package eu.syrelio.features.maps.active

import androidx.lifecycle.ViewModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import eu.syrelio.api.model.order.MessageToDriver
import io.reactivex.Observable

/**
 * A message being chosen for the driver: the selected message, the free text typed so far, and
 * the taps on send.
 */
open class OrderMessageViewModel : ViewModel() {

    private val selected = BehaviorRelay.createDefault<MessageToDriver>(MessageToDriver.Empty)
    private val text = BehaviorRelay.createDefault("")
    private val sends = PublishRelay.create<Unit>()

    fun updateText(message: String) = text.accept(message)

    fun selectMessage(message: MessageToDriver) = selected.accept(message)

    fun selectedMessage(): Observable<MessageToDriver> = selected

    fun textUpdates(): Observable<String> = text

    fun sendRequests(): Observable<Unit> = sends

    fun send() = sends.accept(Unit)

    /** The free text under the name the reason picker reads; the latest value is kept. */
    fun messageText(): BehaviorRelay<String> = text
}
