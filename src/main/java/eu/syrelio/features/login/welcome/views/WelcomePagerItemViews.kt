/*
 * Holds the image and text views of one welcome page, looked up once from the page's view.
 */
package eu.syrelio.features.login.welcome.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import eu.syrelio.R

/** The views of fragment_welcome_pager_item. */
class WelcomePagerItemViews(view: View) {

    @JvmField val image: ImageView = view.findViewById(R.id.image)
    @JvmField val text: TextView = view.findViewById(R.id.text)
}
