/*
 * Builds the active-order options list in a fixed order: an optional payment line, then the driver
 * header and contact rows when driver data exists, then each form option. Clicks are routed
 * outward: payment to onOptionClicked, add-favorite to the driver's name, call and message to
 * contactCallback.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.customviews.order.driverinfo.DriverInfo
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.FormOptionController
import eu.syrelio.forms.ObservableValue

class OrderOptionsController(
  onOptionChanged: (eu.syrelio.forms.FormOption<*>) -> Unit,
  onOptionClicked: (eu.syrelio.forms.FormOption<*>) -> Unit,
  onOptionCleared: (eu.syrelio.forms.FormOption<*>) -> Unit = {},
  private val onAddFavoriteDriverClicked: (String) -> Unit
) : FormOptionController(onOptionChanged, onOptionClicked, onOptionCleared) {

  // If no callback is set, call and message taps do nothing.
  var contactCallback: ContactCallback? = null
  var paymentInfo: FormOption.Line? by ObservableValue(null)
  var driverInfo: DriverInfo? by ObservableValue(null)

  override fun buildModels() {
    paymentInfo?.let { paymentInfo ->
      val paymentModel = PaymentModel(paymentInfo)
      // The qualified receiver makes the call go to the controller's inherited click handler.
      paymentModel.onOptionSelected { this@OrderOptionsController.onOptionClicked(paymentInfo) }
      paymentModel.colorSet(colors)
      paymentModel.id(paymentInfo.id)
      paymentModel.addTo(this)
    }

    insertDriverHeader()

    // A null options value adds no option rows.
    options.value?.forEach { option ->
      addOption(option)
    }
  }

  private fun insertDriverHeader() {
    driverInfo?.let { driverInfo ->
      val headerModel = DriverHeaderModel(driverInfo)
      // A missing driver name is passed on as an empty string.
      headerModel.onAddFavoriteDriverClicked { onAddFavoriteDriverClicked(driverInfo.name.orEmpty()) }
      // Fixed ids fit because at most one driver block is added per build.
      headerModel.id("driver")
      headerModel.addTo(this)

      val contactModel = DriverInfoModel(driverInfo)
      contactModel.onCallClicked {
        contactCallback?.onCallDriver()
      }
      contactModel.onMessageClicked {
        contactCallback?.onMessageDriver()
      }
      contactModel.id("driver_contact")
      contactModel.addTo(this)
    }
  }
}
