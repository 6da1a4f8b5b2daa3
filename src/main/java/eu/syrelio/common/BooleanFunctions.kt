package eu.syrelio.common

/** Combiners for Observable.combineLatest over Boolean streams. */
object BooleanFunctions {

    @JvmStatic
    fun allTrue(values: Array<Any>): Boolean = values.all { it == true }
}
