package eu.syrelio.storage

import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueNumber

/**
 * The option values saved as a product's defaults in a city ("Save as default for <city>"), kept
 * in the app's preferences as JSON of the app's Moshi.
 */
class DefaultOptionsStore(private val preferences: SharedPreferences, moshi: Moshi) {

    /**
     * Each value with its class's name, as the backend's JSON of a value does not tell its class;
     * no option of the app takes a number (Moshi has no adapter for Number).
     */
    @Suppress("UNCHECKED_CAST")
    private val adapter = (OptionValue::class.sealedSubclasses - OptionValueNumber::class)
        .fold(PolymorphicJsonAdapterFactory.of(OptionValue::class.java, "class")) { factory, type -> factory.withSubtype(type.java, type.java.simpleName) }
        .create(OptionValue::class.java, emptySet(), moshi) as JsonAdapter<OptionValue>

    /** The values saved for [productId] in [city], by option id; a value that can't be read back is left out. */
    fun get(city: String, productId: String): Map<String, OptionValue> = preferences.getStringSet(key(city, productId), null).orEmpty()
        .mapNotNull { runCatching { adapter.fromJson(it) }.getOrNull() }.associateBy { it.id }

    fun put(city: String, productId: String, values: Collection<OptionValue>) =
        preferences.edit().putStringSet(key(city, productId), values.mapTo(HashSet()) { adapter.toJson(it) }).apply()

    private fun key(city: String, productId: String) = "$city|$productId"
}
