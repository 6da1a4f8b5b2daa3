package eu.syrelio.customviews.driver

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import eu.syrelio.R
import eu.syrelio.customviews.order.driverinfo.DriverInfo
import eu.syrelio.customviews.order.driverinfo.DriverInfoLayout
import eu.syrelio.imageloader.ImageLoader
import eu.syrelio.processinganimation.ProcessingHeaderLayout

/**
 * The driver card of the active order, inside the processing header: while a taxi is looked for it
 * shows the product and the processing animation; once a driver is assigned it shows the driver,
 * either revealed by the header's exit animation or at once.
 */
class DriverInfoController {

    lateinit var layout: DriverInfoLayout
        private set

    private lateinit var header: ProcessingHeaderLayout
    private lateinit var image: ImageView
    private lateinit var product: TextView

    /** Finds the card's views in [view]; call before any other member. */
    fun bind(view: View) {
        header = view.findViewById(R.id.processing_header)
        layout = view.findViewById(R.id.driver_info)
        image = view.findViewById(R.id.driver_card_image)
        product = view.findViewById(R.id.driver_card_product)
    }

    fun showProcessing(name: String, imageUrl: String?) {
        product.text = name
        product.isVisible = true
        layout.isVisible = false
        loadImage(imageUrl)
        header.showProcessing("")
    }

    /** Ends the processing animation, which then slides the driver in. */
    fun revealDriver(driverInfo: DriverInfo) {
        bindDriver(driverInfo)
        header.endAnimation()
    }

    fun showDriver(driverInfo: DriverInfo) {
        bindDriver(driverInfo)
        header.showInfo()
    }

    private fun bindDriver(driverInfo: DriverInfo) {
        layout.bindDriverInfo(driverInfo)
        layout.isVisible = true
        product.isVisible = false
        loadImage(driverInfo.imageUrl)
    }

    private fun loadImage(url: String?) {
        ImageLoader.with(image).load(url).placeholder(R.drawable.icon_profile).circleCrop().into(image)
    }
}
