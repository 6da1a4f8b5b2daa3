package eu.syrelio.features.stationselection

import android.view.Menu
import eu.syrelio.R

/** Offers the map while the list is shown and the list while the map is shown. */
class MenuToggler {

    private var menu: Menu? = null

    var listShown = false
        set(value) {
            field = value
            update()
        }

    fun bindMenu(menu: Menu) {
        this.menu = menu
        update()
    }

    private fun update() {
        menu?.findItem(R.id.item_map)?.isVisible = listShown
        menu?.findItem(R.id.item_list)?.isVisible = !listShown
    }
}
