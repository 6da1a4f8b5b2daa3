/*
 * A frame view that inflates its own error layout when constructed and shows an error message by
 * binding a Text to its title view.
 */
package eu.syrelio.customviews.map.errorview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.text.NotificationBinder
import eu.syrelio.text.Text

class MapErrorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet
) : FrameLayout(context, attrs) {

    var tvTitle: TextView

    init {
        inflate(context, R.layout.custom_map_error_view, this)
        // The lookup has to come after the inflate call, because the title view only exists once
        // the layout is attached to this frame.
        tvTitle = findViewById(R.id.tvTitle)
    }

    fun setError(text: Text) {
        NotificationBinder.bind(tvTitle, text)
    }


    var vgLayout: FrameLayout? = null
}
