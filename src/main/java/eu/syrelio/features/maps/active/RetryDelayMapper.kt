/*
 * Maps a status triple to a delay source that emits one value after 10 seconds, unless the status
 * is PROCESSING, when it completes at once without emitting.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.OrderStatus
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

object RetryDelayMapper : Function<Triple<Int?, OrderStatus, Int?>, ObservableSource<Long>> {

    override fun apply(t: Triple<Int?, OrderStatus, Int?>): ObservableSource<Long> {
        // Only the second element, the status, is read; both Int parts are ignored.
        return if (OrderStatus.PROCESSING != t.second)
            Observable.timer(10, TimeUnit.SECONDS)
        else {
            Observable.empty()
        }
    }
}
