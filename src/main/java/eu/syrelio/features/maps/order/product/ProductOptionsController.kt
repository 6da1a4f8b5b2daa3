/*
 * Builds the models for a product order options screen: a payment or product header, the
 * message-to-driver option, further help headers, a product info image, the sectioned order
 * options and a save-as-default entry. buildModels calls the add steps in a fixed order, which
 * sets the on-screen order. The header, helpHeaders and currentCity properties hold the state the
 * steps read, and the options come from the inherited options value. addRemainingOptions stores a
 * model position that addSaveAsDefault later reports through dividerCallback.
 */
package eu.syrelio.features.maps.order.product

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.features.maps.address.SectionHeaderModel
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.FormOptionController
import eu.syrelio.forms.ObservableValue
import eu.syrelio.resource.Resource
import eu.syrelio.text.Text
import io.reactivex.Observable

class ProductOptionsController(
    onOptionChanged: (FormOption<*>) -> Unit,
    onOptionClicked: (FormOption<*>) -> Unit = {},
    onOptionCleared: (FormOption<*>) -> Unit = {},
    private val onSaveAsDefaultClicked: () -> Unit,
    private val onPaymentMethodClicked: (OptionPayment, String) -> Unit,
    private val dividerCallback: (Int, Int) -> Unit,
    private val fullscreenProgress: Observable<Float>
) : FormOptionController(onOptionChanged, onOptionClicked, onOptionCleared) {

    // Model count just after the options section header, or 0 when there are no options; used as
    // the start of the divider range.
    private var headerPosition = 0

    var header: PaymentInfoData by ObservableValue(PaymentInfoData.empty())
    var helpHeaders: Resource<List<FormOption<*>>> by ObservableValue(Resource.Empty())
    var currentCity: String? by ObservableValue(null)

    // addRemainingOptions must run before addSaveAsDefault, because it sets headerPosition, which
    // addSaveAsDefault reads.
    override fun buildModels() {
        addInfoPaymentHeader()
        addMessageToDriver()
        addInfoHeaders()
        addProductInfo()
        addRemainingOptions()
        addSaveAsDefault()
    }

    private fun addInfoHeaders() {
        // The first help header is shown as the product info image
        helpHeaders.value?.asSequence()?.drop(1)?.forEach {
            addOption(it)
        }
    }

    // With a payment set, shows the payment model. Otherwise it shows products at index 0 and 2,
    // skipping index 1. With two products, first is set and last is null, and the model is still
    // added.
    private fun addInfoPaymentHeader() {
        val header = header
        if (header.payment != null) {
            PaymentOptionModel(header.payment, header.paymentDetails).also {
                it.progress = fullscreenProgress
                it.onPaymentMethodClicked = onPaymentMethodClicked
                it.id("payment_info")
            }.addTo(this)
        } else {
            val list = header.products
            val first = list?.getOrNull(0)
            val last = list?.getOrNull(2)
            ProductInfoModel(first, last).also {
                it.id("product_info")
                it.addIf(first != null || last != null, this)
            }
        }
        header.infoBox?.let {
            InfoBoxModel(it).also { model ->
                model.id("info")
                // The info box is added only when there is at least one help header.
                model.addIf(helpHeaders.value.isNullOrEmpty().not(), this)
            }
        }
    }

    private fun addMessageToDriver() {
        // The message-to-driver option is placed near the top. addRemainingOptions filters it out
        // so it is not added twice.
        options.value?.find { it.id == MESSAGE_TO_DRIVER }?.let {
            addOption(it)
        }
    }

    // A clickable first help header replaces the image texts. Otherwise the texts come from the
    // info box. With no info box and no payment it returns, since addInfoPaymentHeader already
    // showed those product titles.
    private fun addProductInfo() {
        val info = header.infoBox
        val firstHelp = helpHeaders.value?.firstOrNull()
        if (firstHelp is FormOption.ClickOption<*>) {
            bindHelp(firstHelp)
        } else {
            val (topText, bottomText) = if (info != null) info.title.toText() to info.getText().toText()
            else {
                if (header.payment == null) {
                    return
                }

                val list = header.products
                val first = list?.getOrNull(0)
                val last = list?.getOrNull(2)

                first?.title.toText() to last?.title.toText()
            }

            ProductInfoImageModel(topText, bottomText, header.image).also {
                it.id("product_info_image")
                // The model is skipped when both texts are empty.
                it.addIf((topText !is Text.Empty) || (bottomText !is Text.Empty), this)
            }
        }
    }

    private fun addRemainingOptions() {
        val hasOptions = options.value.isNullOrEmpty().not()
        SectionHeaderModel(
            Text.LocalizedString(
                R.string.title_order_options
            )
        ).also {
            it.id("options_header")
            it.addIf(hasOptions, this)
        }
        // modelCountBuiltSoFar already includes the options header added just above.
        headerPosition = if (hasOptions) modelCountBuiltSoFar else 0
        options.value?.asSequence()?.filter { it.id != MESSAGE_TO_DRIVER }?.forEach {
            addOption(it)
        }
    }

    private fun addSaveAsDefault() {
        currentCity?.let {
            val text = Text.LocalizedString(R.string.save_default_options, it)
            val hasOptions = options.value.isNullOrEmpty().not()

            SaveDefaultModel(text, colors).also {
                it.onClick = { onSaveAsDefaultClicked() }
                it.id("save_default")
                it.addIf(hasOptions, this)
            }

            // Reports the range from headerPosition to the count after the save model, or 0 to 0
            // when there are no options; it is called only when currentCity is set.
            dividerCallback(headerPosition, if (hasOptions) modelCountBuiltSoFar else 0)
        }
    }

    private fun bindHelp(option: FormOption.ClickOption<*>) {
        ProductInfoImageModel(Text.Empty, option.text, header.image, true).apply {
            // A click passes the help option itself to onOptionClicked.
            onClick = { onOptionClicked(option) }
            id("product_info_image")
        }.addTo(this)
    }

    companion object {
        /**
         * Matched against option ids to single out the message-to-driver option.
         */
        private const val MESSAGE_TO_DRIVER = "A-TEXT"
    }
}
