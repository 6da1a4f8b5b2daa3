package eu.syrelio.text

import android.view.View
import android.widget.TextView

/** Shows [text] in [view], and hides the view while the text is [Text.Empty]. */
fun bindText(view: TextView, text: Text) {
    view.text = text.resolve(view.context)
    view.visibility = if (text is Text.Empty) View.GONE else View.VISIBLE
}

/** The same as [bindText]. */
fun TextView.showText(text: Text) = bindText(this, text)

/** The same as [bindText], under the name Java and the notification views use. */
object NotificationBinder {
    @JvmStatic
    fun bind(view: TextView, text: Text) = bindText(view, text)
}
