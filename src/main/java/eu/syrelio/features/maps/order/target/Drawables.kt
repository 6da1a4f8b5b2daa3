package eu.syrelio.features.maps.order.target

import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.LayerDrawable

/** This drawable and, depth first, every drawable that its layers or states hold. */
fun Drawable.flattenDrawable(): List<Drawable> = listOf(this) + when (this) {
    is LayerDrawable -> (0 until numberOfLayers).flatMap { getDrawable(it).flattenDrawable() }
    is DrawableContainer -> (constantState as DrawableContainer.DrawableContainerState).children
        .filterNotNull().flatMap { it.flattenDrawable() }
    else -> emptyList()
}
