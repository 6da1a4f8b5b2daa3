package eu.syrelio.common.extensions

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property holding one subscription: setting a new one disposes the one before. It starts
 * with an already disposed subscription.
 */
fun <T : Disposable?> disposableDelegate(): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    private var disposable: T = Disposables.disposed() as T

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = disposable

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        disposable?.dispose()
        disposable = value
    }
}

/** The same as [disposableDelegate]. */
fun disposable(): ReadWriteProperty<Any?, Disposable> = disposableDelegate()

object Delegates {

    /** The same as the top-level [disposableDelegate]. */
    fun <T : Disposable?> disposableDelegate(): ReadWriteProperty<Any?, T> = eu.syrelio.common.extensions.disposableDelegate()
}
