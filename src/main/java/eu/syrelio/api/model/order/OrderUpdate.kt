/*
 * Holds a list of Value entries, read and written under the JSON name "eingaben", along with a
 * transient element Type that getTypes hands to the generic adapter. Both factories give every
 * entry the same id and a null third argument. getTypes throws when type is null, and instances
 * parsed by OrderUpdateJsonAdapter have a null type.
 */
package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import eu.syrelio.api.adapter.TypeProvider
import java.lang.reflect.Type

/**
 * DTO for order updates carrying one or multiple values.
 * [type] is the value type handed to the generic JSON adapter.
 */
@JsonClass(generateAdapter = true)
class OrderUpdate<out T>(
    @Json(name = "eingaben")
    val optionData: List<Value<T>>,
    @Transient private val type: Type? = null
): TypeProvider {

    companion object {

        @JvmStatic
        fun <T> ofValue(id: String, data: T, clazz: Class<T>): OrderUpdate<T> {
            return OrderUpdate(
                listOf(Value(id, data, null)),
                clazz
            )
        }

        @JvmStatic
        fun <T> ofValues(id: String, values: Iterable<T>, clazz: Class<T>): OrderUpdate<T> {
            // The capacity of 10 is only a starting size, and the list grows for longer iterables.
            val list = ArrayList<Value<T>>(10)
            for(v in values) {
                list.add(Value(id, v, null))
            }
            return OrderUpdate(
                list,
                clazz
            )
        }

    }

    override fun getTypes(): Array<out Type> {
        // The !! throws NullPointerException when no type was given, for example on an instance
        // built by fromJson.
        return arrayOf(type!!)
    }

}
