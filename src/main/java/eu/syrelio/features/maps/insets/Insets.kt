package eu.syrelio.features.maps.insets

import android.view.View
import com.jakewharton.rxbinding3.view.layoutChanges
import eu.syrelio.features.map.geo.MapInsets
import io.reactivex.Observable

/**
 * [insets] a screen part asks the map to keep clear; [priority] tells apart who asks.
 */
data class Inset(val priority: Int, val insets: MapInsets)

/**
 * Insets from the views that cover the map. An edge is a sum of [LEFT], [TOP], [BOTTOM] and
 * [RIGHT], e.g. 4 for the bottom or 6 for top and bottom.
 */
object InsetHelper {
    const val LEFT = 1
    const val TOP = 2
    const val BOTTOM = 4
    const val RIGHT = 8

    /**
     * What [view] covers of its parent at [edge], with [edge] as priority: now and after each of
     * its layouts.
     */
    fun observeInsets(edge: Int, view: View): Observable<Inset> =
        view.layoutChanges().startWith(Unit).map { Inset(edge, covered(edge, view)) }

    /** The space from [child]'s top down to the bottom of [parent], which holds it. */
    fun childTop(child: View, parent: View): Int {
        var top = 0
        var view: View = child
        while (view !== parent) {
            top += view.top
            view = view.parent as View
        }
        return parent.height - top
    }

    private fun covered(edge: Int, view: View): MapInsets {
        val parent = view.parent as View
        return MapInsets(
            left = if (edge and LEFT != 0) view.right else 0,
            top = if (edge and TOP != 0) view.bottom else 0,
            right = if (edge and RIGHT != 0) parent.width - view.left else 0,
            bottom = if (edge and BOTTOM != 0) parent.height - view.top else 0
        )
    }
}

fun parentInset(edge: Int, view: View) = InsetHelper.observeInsets(edge, view)

fun viewInsets(edge: Int, view: View) = InsetHelper.observeInsets(edge, view)

/** All [insets] together, per edge the largest. */
fun combinedInsets(insets: List<Observable<Inset>>): Observable<MapInsets> =
    Observable.combineLatest(insets) { latest -> latest.fold(MapInsets.NONE) { all, inset -> all.combine((inset as Inset).insets) } }
