package eu.syrelio.api.adapter

import java.lang.reflect.Type

/**
 * A generic request body that names its own type arguments, so that it can be written with the
 * adapter of its full parameterized type.
 */
interface TypeProvider {
    fun getTypes(): Array<out Type>
}
