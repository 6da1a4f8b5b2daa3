/*
 * Keeps permission results that report granted and drops all others from the stream.
 */
package eu.syrelio.features.maps.address

import eu.syrelio.common.base.PermissionResult
import io.reactivex.functions.Predicate

/**
 * Lets only granted [PermissionResult]s pass.
 *
 */
private object ValidResultFilter : Predicate<PermissionResult> {

    override fun test(it: PermissionResult) =
        it.isGranted()
}
