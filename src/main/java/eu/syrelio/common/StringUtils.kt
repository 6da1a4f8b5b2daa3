package eu.syrelio.common

object StringUtils {

    /** Appends the parts that have text to [builder], [separator] between them. */
    @JvmStatic
    fun appendAll(builder: StringBuilder, separator: String, vararg parts: String?) {
        for (part in parts) {
            if (part.isNullOrBlank()) continue
            if (builder.isNotEmpty()) builder.append(separator)
            builder.append(part)
        }
    }

    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
