package eu.syrelio.common.extensions

import android.view.View
import android.view.ViewGroup
import eu.syrelio.features.map.geo.MapInsets

/** How far [child] (somewhere inside [parent]) stays from each edge of [parent]. */
fun childInsets(parent: ViewGroup, child: View): MapInsets {
    var left = 0
    var top = 0
    var view: View = child
    while (view !== parent) {
        left += view.left
        top += view.top
        view = view.parent as View
    }
    return MapInsets(left, top, parent.width - left - child.width, parent.height - top - child.height)
}
