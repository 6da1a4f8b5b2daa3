package eu.syrelio.features.maps

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import eu.syrelio.common.base.PermissionResult
import eu.syrelio.features.location.MissingPermissionException
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.MaybeSubject

/**
 * Android's runtime permissions for [activity], in Rx. A request runs through a fragment without
 * a view, which receives the answer.
 */
class PermissionManager(private val activity: FragmentActivity) {

    /**
     * Asks for [permission] unless it is granted already. Empty when the request was cut off
     * without an answer.
     */
    fun askPermission(permission: String, requestCode: Int): Maybe<PermissionResult> = Maybe.defer {
        if (granted(permission)) {
            Maybe.just(PermissionResult(true, false))
        } else {
            val fragment = RequestFragment()
            activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
            fragment.request(permission, requestCode)
        }
    }.subscribeOn(AndroidSchedulers.mainThread())

    /** As [askPermission]; fails with NoSuchElementException when there was no answer. */
    fun requestPermission(permission: String, requestCode: Int): Single<PermissionResult> =
        askPermission(permission, requestCode).toSingle()

    /** Completes when [permission] is granted, else fails with [MissingPermissionException]. */
    fun checkPermission(permission: String): Completable = Completable.defer {
        if (granted(permission)) Completable.complete() else Completable.error(MissingPermissionException.INSTANCE)
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Asks for one permission and goes away with the answer. */
    class RequestFragment : Fragment() {
        private val result = MaybeSubject.create<PermissionResult>()

        fun request(permission: String, requestCode: Int): Maybe<PermissionResult> {
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(permission), requestCode)
            return result
        }

        @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (grantResults.isEmpty()) {
                result.onComplete()
            } else {
                val granted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                result.onSuccess(PermissionResult(granted, !granted && shouldShowRequestPermissionRationale(permissions[0])))
            }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private companion object {
        const val TAG = "permission_request"
    }
}
