package eu.syrelio.common.base

/**
 * The answer to a permission request. [shouldShowRationale] is true after a denial the user may
 * still reverse when told why the app needs the permission.
 */
data class PermissionResult(private val granted: Boolean, val shouldShowRationale: Boolean) {

    fun isGranted() = granted

    fun needsRationale() = shouldShowRationale
}
