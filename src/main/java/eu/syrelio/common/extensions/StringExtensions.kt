package eu.syrelio.common.extensions

/** String checks for Java callers. */
object StringExtensions {

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()

    @JvmStatic
    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** Whether [text] holds more than blanks. */
    @JvmStatic
    fun hasText(text: String?): Boolean = !text.isNullOrBlank()

    /** The parts that have text, joined by spaces. */
    @JvmStatic
    fun join(vararg parts: String?): String = parts.filter { hasText(it) }.joinToString(" ")
}

/** Whether the string holds more than blanks. */
val String?.hasText: Boolean get() = !isNullOrBlank()

/** Whether a link or phone number is given, i.e. the string holds more than blanks. */
fun String?.hasUrl(): Boolean = !isNullOrBlank()

fun String?.isNotNullOrBlank(): Boolean = !isNullOrBlank()

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
