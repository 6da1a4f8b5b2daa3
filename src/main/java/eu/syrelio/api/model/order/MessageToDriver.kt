package eu.syrelio.api.model.order

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * A message for the driver.
 */
sealed class MessageToDriver : Serializable {

  /**
   * A predefined message, referenced by its ID.
   */
  @JsonClass(generateAdapter = true)
  data class Predefined(

      /**
       * ID of the predefined message.
       */
      @Json(name = "nachricht_id")
      val id: String

  ) : MessageToDriver()

  /**
   * A custom message for the driver.
   */
  @JsonClass(generateAdapter = true)
  data class Custom(

      /**
       * The message content.
       */
      @Json(name = "nachrichten_text")
      val message: String

  ) : MessageToDriver() {

    /**
     * Holds the marker constant, so it is read without a Custom instance.
     */
    companion object {
      /**
       * Compile-time constant, so it is inlined at each use and may appear in annotation
       * arguments.
       */
      const val ID = "%custom%"
    }

  }

  /**
   * Represents an empty message to the driver.
   */
  object Empty : MessageToDriver()

}
