package eu.syrelio.features.maps.order.target

import android.view.View
import androidx.annotation.LayoutRes
import com.airbnb.epoxy.EpoxyModel

/**
 * An error row: a click on it retries.
 */
class CostCenterErrorModel(@LayoutRes private val layout: Int, private val onRetry: () -> Unit) : EpoxyModel<View>() {

    override fun getDefaultLayout() = layout

    override fun bind(view: View) {
        view.setOnClickListener { onRetry() }
    }

    override fun unbind(view: View) {
        view.setOnClickListener(null)
    }
}
