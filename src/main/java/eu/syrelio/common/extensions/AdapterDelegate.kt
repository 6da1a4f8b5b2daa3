/*
 * Property delegate that keeps a fragment's Epoxy controller only while its view exists. Setting
 * the property registers an observer on the view lifecycle, and ON_DESTROY of that lifecycle drops
 * the reference.
 */
package eu.syrelio.common.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.EpoxyController
import eu.syrelio.common.base.BaseFragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class AdapterDelegate<T : EpoxyController> : ReadWriteProperty<BaseFragment, T> {

	private var controller: T? = null
	private val onDestroyObserver = OnDestroyObserver()

	/**
	 * Throws until the first set, and again after the view is destroyed until it is set anew.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun getValue(
		thisRef: BaseFragment,
		property: KProperty<*>
	): T = controller ?: throw IllegalStateException("Controller not yet initialized")

	override fun setValue(
		thisRef: BaseFragment,
		property: KProperty<*>,
		value: T
	) {
		controller = value
		// Needs a created view, because viewLifecycleOwner throws when the fragment has no view.
		thisRef.viewLifecycleOwner.lifecycle.addObserver(onDestroyObserver)
	}

	private inner class OnDestroyObserver : LifecycleEventObserver {
		override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
			if (event != Lifecycle.Event.ON_DESTROY) return
			timber.log.Timber.d("Clearing controller $controller on destroy")
			controller = null
		}
	}
}
