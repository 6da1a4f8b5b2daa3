/*
 * Binds one list row for the ride's driver from a single DriverInfo. The favourite tap goes to a
 * listener that the owner sets after building the model, and that listener is read only when the
 * tap happens.
 */
package eu.syrelio.features.maps.active

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.customviews.order.driverinfo.DriverInfo
import eu.syrelio.imageloader.ImageLoader

/** The driver on the ride: picture, name and headquarters, and the offer to keep them as a favourite. */
class DriverHeaderModel(private val driverInfo: DriverInfo) : EpoxyModel<View>() {

    /**
     * Null until onAddFavoriteDriverClicked is called, so a tap before that does nothing.
     */
    private var favoriteListener: (() -> Unit)? = null

    fun onAddFavoriteDriverClicked(listener: () -> Unit) {
        favoriteListener = listener
    }

    override fun getDefaultLayout() = R.layout.item_driver_header

    override fun bind(view: View) {
        val image = view.findViewById<ImageView>(R.id.driver_header_image)
        ImageLoader.with(image).load(driverInfo.imageUrl).placeholder(R.drawable.icon_profile).circleCrop().into(image)
        view.findViewById<TextView>(R.id.driver_header_name).text = driverInfo.name
        view.findViewById<TextView>(R.id.driver_header_center).text = driverInfo.opCenterName
        view.findViewById<View>(R.id.action_add_favorite).apply {
            // The add-favourite action is offered only while the driver is not already a
            // favourite.
            isVisible = !driverInfo.isFavorite
            setOnClickListener { favoriteListener?.invoke() }
        }
    }

    /**
     * Two models are equal only if the base comparison holds and their DriverInfo is equal, so a
     * changed driver makes the list bind the row again; hashCode folds in the same field.
     */
    override fun equals(other: Any?) = super.equals(other) && other is DriverHeaderModel && driverInfo == other.driverInfo

    override fun hashCode() = 31 * super.hashCode() + driverInfo.hashCode()
}
