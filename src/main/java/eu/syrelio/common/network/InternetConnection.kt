package eu.syrelio.common.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import eu.syrelio.status.OnlineStatusSource
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable

/**
 * Whether the device has a network connection, from the system's connectivity broadcasts.
 */
class InternetConnection(private val context: Context) : OnlineStatusSource {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** The current state, then each change. */
    fun connectionChanges(): Flowable<Boolean> = Observable.create<Boolean> { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = emitter.onNext(isConnected())
        }
        emitter.onNext(isConnected())
        @Suppress("DEPRECATION")
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        emitter.setCancellable { context.unregisterReceiver(receiver) }
    }.distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST)

    fun connectionState(): Flowable<Boolean> = connectionChanges()

    /** Emits once the device is connected, at once if it is. */
    fun awaitConnection(): Flowable<Boolean> = connectionChanges().filter { it }.take(1)

    @Suppress("DEPRECATION")
    private fun isConnected() = connectivityManager.activeNetworkInfo?.isConnected == true
}
