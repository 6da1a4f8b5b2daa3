package eu.syrelio.features.maps.active

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager
import eu.syrelio.api.model.order.OptionContact
import eu.syrelio.common.extensions.hasUrl
import eu.syrelio.customviews.order.driverinfo.DriverInfoLayout

/**
 * Contacts the driver of order [orderId] as [option] allows: a call goes to the driver's phone,
 * else to the headquarters', else to [contactPhone]; a message opens the message screen.
 */
class ContactCallback(
    private val context: Context,
    private val orderId: String,
    private val contactPhone: String?,
    private val fragmentManager: FragmentManager,
    private val option: OptionContact
) : DriverInfoLayout.DriverInfoCallback {

    fun onCallDriver() {
        val phone = listOf(option.phoneDriver, option.phoneHeadquarter, contactPhone).firstOrNull { it.hasUrl() } ?: return
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun onMessageDriver() {
        context.startActivity(OrderMessageActivity.createIntent(context, orderId, option))
    }

    override fun onCallClick() = onCallDriver()

    override fun onMessageClick() = onMessageDriver()
}
