package eu.syrelio.common.text

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View

/** A link that starts [intent] when tapped. */
class IntentSpan(private val intent: Intent) : ClickableSpan() {

    override fun onClick(widget: View) {
        widget.context.startActivity(intent)
    }
}
