package eu.syrelio.common

/** Combiners for Observable.combineLatest over Boolean streams. */
object BooleanUtils {

    @JvmStatic
    fun anyTrue(values: Array<Any>): Boolean = values.any { it == true }
}
