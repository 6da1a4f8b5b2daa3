package eu.syrelio.common

object ListUtils {

    /** The list as an ArrayList (for intents and bundles); an ArrayList is returned as it is, null stays null. */
    @JvmStatic
    fun <T> toArrayList(list: List<T>?): ArrayList<T>? = list?.let { it as? ArrayList<T> ?: ArrayList(it) }
}
