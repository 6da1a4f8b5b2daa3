package eu.syrelio.forms

import com.airbnb.epoxy.EpoxyController
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property of an Epoxy controller that rebuilds the controller's models whenever it changes. */
class ObservableValue<T>(private var value: T) : ReadWriteProperty<EpoxyController, T> {

    override fun getValue(thisRef: EpoxyController, property: KProperty<*>): T = value

    override fun setValue(thisRef: EpoxyController, property: KProperty<*>, value: T) {
        if (value == this.value) return
        this.value = value
        thisRef.requestModelBuild()
    }
}
