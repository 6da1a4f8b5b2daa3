/*
 * Tints the icon of a menu item with a colour resource, in place on the item.
 */
package eu.syrelio.common

import android.content.Context
import android.view.MenuItem
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class MenuItemTint {
    companion object {

        /** Tints the icon of [item] with the colour resource [color]. */
        fun tint(context: Context, item: MenuItem, @ColorRes color: Int) {
            val icon = item.icon ?: return
            // mutate() keeps the tint from reaching other icons that share this drawable's
            // constant state.
            val wrapped = DrawableCompat.wrap(icon.mutate())
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, color))
            item.icon = wrapped
        }
    }
}
