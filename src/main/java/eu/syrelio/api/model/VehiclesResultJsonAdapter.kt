/*
 * Converts VehiclesResult values to and from JSON objects with keys "anfahrtszeit" and
 * "symbolliste". Moshi assembles the List<VehicleData> adapter, which hands each element to the
 * adapter it finds for VehicleData, so element errors come out of this call too. The arrival time
 * is optional and the list is required; unknown keys are skipped.
 */
package eu.syrelio.api.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class VehiclesResultJsonAdapter(
        moshi: Moshi
) : JsonAdapter<VehiclesResult>() {
    private val options: JsonReader.Options = JsonReader.Options.of("anfahrtszeit",
            "symbolliste")
    /**
     * The boxed Integer type lets the adapter return null for a JSON null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "timeToArrival")
    private val listOfVehicleDataAdapter: JsonAdapter<List<VehicleData>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, VehicleData::class.java),
                    emptySet(), "vehicles")

    override fun fromJson(reader: JsonReader): VehiclesResult {
        var timeToArrival: Int? = null
        var vehicles: List<VehicleData>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> timeToArrival = nullableIntAdapter.fromJson(reader)
                // An empty array gives an empty list and is accepted; only a JSON null or a
                // missing key fails.
                1 -> vehicles = listOfVehicleDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vehicles",
                        "symbolliste", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VehiclesResult(
                timeToArrival = timeToArrival,
                vehicles = vehicles ?: throw Util.missingProperty("vehicles", "symbolliste", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: VehiclesResult?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("anfahrtszeit")
        // A null time is written as a JSON null, under the same serializeNulls rule as any other
        // null value.
        nullableIntAdapter.toJson(writer, value.timeToArrival)
        writer.name("symbolliste")
        listOfVehicleDataAdapter.toJson(writer, value.vehicles)
        writer.endObject()
    }

    /**
     * 36 is 21 + 14 + 1 characters of the result.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("VehiclesResult").append(')')
    }
}
