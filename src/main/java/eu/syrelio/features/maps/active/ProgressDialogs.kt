package eu.syrelio.features.maps.active

import android.app.Activity
import android.app.ProgressDialog
import io.reactivex.Completable

/** Shows a progress dialog titled [title] over [activity] while this runs; subscribe on the main thread. */
@Suppress("DEPRECATION")
fun Completable.withProgressDialog(activity: Activity, title: String): Completable = Completable.defer {
    val dialog = ProgressDialog.show(activity, title, null, true, false)
    doFinally { dialog.dismiss() }
}
