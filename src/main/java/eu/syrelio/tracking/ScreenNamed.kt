package eu.syrelio.tracking

/**
 * A screen that is tracked under a name: its class name unless it says otherwise.
 */
interface ScreenNamed {

    fun getScreenName(): String? = javaClass.simpleName

    /** The name the screen is tracked under. */
    val trackingName: String? get() = getScreenName()
}
