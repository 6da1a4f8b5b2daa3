package eu.syrelio.stubs.backend

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import eu.syrelio.App
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Shadows.shadowOf

/** The code that the backend last sent (by SMS or e-mail) to the account of the session [token]. */
fun StubBackend.codeSentTo(token: String): String? = accounts.bySession("Bearer $token")?.verificationCode

/** The code the taxi's terminal shows for the payment process [processId]. */
fun StubBackend.pairingCode(processId: String): String = payments.pairingCode(processId)

/** Runs the main looper until [condition] holds, as the backend's answers arrive in the background. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/**
 * What RxJava could deliver nowhere while [send] made a call and [leave] ran before its answer (the backend
 * answers under its lock, which is held until then), and in the half second after it.
 */
fun StubBackend.errorsOfAnswerAfter(leave: () -> Unit, send: () -> Unit): List<Throwable> {
    val errors = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { errors += it }
    try {
        synchronized(this) {
            send()
            waitUntil { Thread.getAllStackTraces().keys.any { it.name == "stub-backend" && it.state == Thread.State.BLOCKED } }
            leave()
        }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
    } finally {
        RxJavaPlugins.setErrorHandler(null)
    }
    return errors
}

/** Runs the main looper until [value] gives a value, and returns it. */
fun <T> await(value: () -> T?): T {
    var result: T? = null
    waitUntil(5_000) { value()?.also { result = it } != null }
    return result!!
}

/** The messages sent to the driver of order [orderId], oldest first. */
fun StubBackend.messagesOf(orderId: String): List<Any?> = orders.find(orderId).messages

/** The ratings given to order [orderId], by criterion. */
fun StubBackend.ratingsOf(orderId: String): Map<String, Any?> = orders.find(orderId).ratings

/** The status of order [orderId] as the backend holds it. */
fun StubBackend.statusOf(orderId: String): String = orders.find(orderId).status

/** The name of the driver of order [orderId], once a taxi is assigned. */
fun StubBackend.driverOf(orderId: String): String? = orders.find(orderId).car?.driver

/** The product id of order [orderId] as the backend holds it. */
fun StubBackend.productOf(orderId: String): String = orders.find(orderId).product.id

/** The option values of order [orderId] as the backend holds them, by option id. */
fun StubBackend.valuesOf(orderId: String): Map<String, Any?> = orders.find(orderId).values

/** The cancel reason of order [orderId] as the backend holds it, by field, once cancelled. */
fun StubBackend.cancelReasonOf(orderId: String): Map<String, Any?>? = orders.find(orderId).cancelReason

/** The texts of [this] view and of all views inside it, in layout order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The id of the order the stand-in took, asked for without running the app's main looper further. */
fun App.sentOrderId(): String {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        getTaxiBackendApi().getOpenOrders().blockingGet().firstOrNull()?.let { return it.id }
        check(System.currentTimeMillis() < end) { "no order sent" }
        Thread.sleep(20)
    }
}
