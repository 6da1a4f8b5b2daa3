package eu.syrelio.features.maps.order.target

import android.view.View
import androidx.annotation.LayoutRes
import com.airbnb.epoxy.EpoxyModel

/**
 * A row that only shows its layout: a loading, empty or drag indicator.
 */
class DragIndicatorModel(@LayoutRes private val layout: Int) : EpoxyModel<View>() {

    override fun getDefaultLayout() = layout
}
