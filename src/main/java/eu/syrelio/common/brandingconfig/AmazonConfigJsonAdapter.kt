/*
 * Moshi adapter that reads and writes AmazonConfig as a JSON object with one "mode" field. The
 * string value itself is handled by Moshi's nullable String adapter.
 */
package eu.syrelio.common.brandingconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AmazonConfigJsonAdapter(moshi: Moshi) : JsonAdapter<AmazonConfig?>() {

	private val options: JsonReader.Options = JsonReader.Options.of(
			"mode"
	)
	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
			String::class.java,
			emptySet(),
			"mode"
	)

	override fun fromJson(reader: JsonReader): AmazonConfig {
			var modeValue: String? = null
			reader.beginObject()
			while (reader.hasNext()) {
				// selectName returns 0 for "mode", its index in options, and -1 for any other
				// name. A missing key leaves mode null, and a repeated key keeps the last value.
				when (reader.selectName(options)) {
					0 -> modeValue = nullableStringAdapter.fromJson(reader)
					-1 -> {
						// Unknown name, skip it.
						reader.skipName()
						reader.skipValue()
					}
				}
			}
			reader.endObject()
			return AmazonConfig(
					mode = modeValue
			)
	}

	/**
	 * A null config throws here instead of being written as JSON null.
	 */
	override fun toJson(writer: JsonWriter, value_: AmazonConfig?) {
		if (value_ == null) {
			throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("mode")
		nullableStringAdapter.toJson(writer, value_.mode)
		writer.endObject()
	}

	override fun toString(): String = buildString(34) {
			append("GeneratedJsonAdapter(").append("AmazonConfig").append(')')
	}
}
