/*
 * Finds the action_reload view inside the given view and sets a click listener on it that does
 * nothing.
 */
package eu.syrelio.features.maps.active

import android.view.View
import at.austrosoft.t4me.MB_TCA_Amsterdam.R

object ReloadClickBinder : (View) -> Unit {

    override fun invoke(view: View) = bindReloadClick(view)

    fun bindReloadClick(it: View) {
        it.findViewById<View>(R.id.action_reload).setOnClickListener {  }
    }
}
