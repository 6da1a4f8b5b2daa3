package eu.syrelio.features.maps.order.target

import android.view.View
import androidx.annotation.LayoutRes
import com.airbnb.epoxy.EpoxyModel

/**
 * A list item that only shows the fixed [layout] (a drag handle, a progress, an empty note).
 */
class DragIndicatorModel(@LayoutRes private val layout: Int) : EpoxyModel<View>() {

    override fun getDefaultLayout() = layout
}

/**
 * A list item in [layout] that tells of an error; a tap on it calls [onRetry].
 */
class ErrorModel(@LayoutRes private val layout: Int, private val onRetry: () -> Unit) : EpoxyModel<View>() {

    override fun getDefaultLayout() = layout

    override fun bind(view: View) = view.setOnClickListener { onRetry() }

    override fun unbind(view: View) = view.setOnClickListener(null)
}

typealias CostCenterErrorModel = ErrorModel

typealias ErrorRetryModel = ErrorModel
