/*
 * Epoxy models for the rows of the product's options sheet. Four of the five models share
 * R.layout.item_product_info and fill it through bindLines, which rebinds both text lines and
 * hides the image on every bind, so a recycled view never keeps another model's text or image.
 * SaveDefaultModel also undoes its colour and click changes in unbind. PaymentOptionModel uses its
 * own layout and follows the progress stream only while bound, dropping the subscription in
 * unbind. Each model's equals compares its constructor values, which Epoxy uses to decide whether
 * a row must be rebound.
 */
package eu.syrelio.features.maps.order.product

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.R
import eu.syrelio.api.model.order.OptionInfoBox
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.ProductInfo
import eu.syrelio.imageloader.ImageLoader
import eu.syrelio.text.Text
import eu.syrelio.text.bindText
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/** Binds a title and a text row ([R.layout.item_product_info]); an empty text hides its line. */
private fun bindLines(view: View, title: Text, text: Text) {
    val first = view.findViewById<TextView>(R.id.info_title)
    val second = view.findViewById<TextView>(R.id.info_text)
    bindText(first, title)
    bindText(second, text)
    // Visibility depends on the Text type alone: only Text.Empty hides a line, and any other value
    // keeps it shown.
    first.visibility = if (title is Text.Empty) View.GONE else View.VISIBLE
    second.visibility = if (text is Text.Empty) View.GONE else View.VISIBLE
    // The image is hidden on every bind so that a recycled row which showed an image drops it;
    // ProductInfoImageModel shows it again when it has one.
    view.findViewById<ImageView>(R.id.info_image).visibility = View.GONE
}

/** The chosen payment method; a tap asks to change it. Fades in as the sheet opens ([progress]). */
class PaymentOptionModel(private val payment: OptionPayment, private val details: OptionValueString?) : EpoxyModel<View>() {

    var progress: Observable<Float> = Observable.just(1f)
    var onPaymentMethodClicked: (OptionPayment, String) -> Unit = { _, _ -> }
    private var subscription: Disposable? = null

    /**
     * The value chosen in details wins over the payment option's own method id. Both can be null,
     * and then the row falls back to the option's title.
     */
    private val methodId get() = details?.value ?: payment.value.paymentMethodID

    override fun getDefaultLayout() = R.layout.item_product_order_payment

    override fun bind(view: View) {
        val method = payment.paymentMethodList.firstOrNull { it.id == methodId }
        view.findViewById<TextView>(R.id.payment_text).text = method?.title ?: payment.title
        // methodId is read when the row is tapped and is passed on as a non-null string.
        view.setOnClickListener { onPaymentMethodClicked(payment, methodId.orEmpty()) }
        // Alpha runs from 0.6 to 1: progress 0 gives 0.6, 0.5 gives 0.8 and 1 gives 1. The default
        // just(1f) leaves the row fully opaque.
        subscription = progress.subscribe { view.alpha = 0.6f + 0.4f * it }
    }

    override fun unbind(view: View) {
        // This stops alpha updates on a view that Epoxy may hand to another model.
        subscription?.dispose()
    }

    override fun equals(other: Any?) = super.equals(other) && other is PaymentOptionModel && payment == other.payment && details == other.details

    override fun hashCode() = 31 * (31 * super.hashCode() + payment.hashCode()) + details.hashCode()
}

/** The product's first and third info lines (e.g. seats and luggage). */
class ProductInfoModel(private val first: ProductInfo?, private val last: ProductInfo?) : EpoxyModel<View>() {

    override fun getDefaultLayout() = R.layout.item_product_info

    override fun bind(view: View) = bindLines(view, first?.title.toText(), last?.title.toText())

    override fun equals(other: Any?) = super.equals(other) && other is ProductInfoModel && first == other.first && last == other.last

    override fun hashCode() = 31 * (31 * super.hashCode() + first.hashCode()) + last.hashCode()
}

/** The product's info box: its title and text. */
class InfoBoxModel(private val info: OptionInfoBox) : EpoxyModel<View>() {

    override fun getDefaultLayout() = R.layout.item_product_info

    override fun bind(view: View) = bindLines(view, info.title.toText(), info.getText().toText())

    override fun equals(other: Any?) = super.equals(other) && other is InfoBoxModel && info == other.info

    override fun hashCode() = 31 * super.hashCode() + info.hashCode()
}

/** Two lines over the product's [image]; when [clickable], a tap runs [onClick]. */
class ProductInfoImageModel(
    private val top: Text,
    private val bottom: Text,
    private val image: String?,
    private val clickable: Boolean = false
) : EpoxyModel<View>() {

    var onClick: () -> Unit = {}

    override fun getDefaultLayout() = R.layout.item_product_info

    override fun bind(view: View) {
        bindLines(view, top, bottom)
        val imageView = view.findViewById<ImageView>(R.id.info_image)
        // With no image, the view stays hidden, as bindLines left it.
        if (image != null) {
            imageView.visibility = View.VISIBLE
            ImageLoader.with(imageView).load(image).into(imageView)
        }
        view.isClickable = clickable
        // Clickability and the listener are both set on every bind, because the shared layout may
        // come from a SaveDefaultModel or from another clickable row.
        view.setOnClickListener(if (clickable) View.OnClickListener { onClick() } else null)
    }

    override fun equals(other: Any?) = super.equals(other) && other is ProductInfoImageModel &&
        top == other.top && bottom == other.bottom && image == other.image && clickable == other.clickable

    override fun hashCode() = 31 * (31 * (31 * super.hashCode() + top.hashCode()) + bottom.hashCode()) + image.hashCode()
}

/** "Save as default for <city>", in the product's colours. */
class SaveDefaultModel(private val text: Text, private val colors: ProductColors) : EpoxyModel<View>() {

    var onClick: () -> Unit = {}

    override fun getDefaultLayout() = R.layout.item_product_info

    override fun bind(view: View) {
        bindLines(view, Text.Empty, text)
        val textView = view.findViewById<TextView>(R.id.info_text)
        // The view's own text colours are stored once, with the info_text id as the tag key,
        // before the first recolouring. This way later binds don't store the product colour as the
        // original.
        if (textView.getTag(R.id.info_text) == null) textView.setTag(R.id.info_text, textView.textColors)
        ColorApplier.applyReadableTextColor(textView, colors.primary)
        view.setOnClickListener { onClick() }
    }

    override fun unbind(view: View) {
        // setOnClickListener makes a view clickable, so clickability is reset here;
        // ProductInfoModel and InfoBoxModel don't reset it in their bind.
        view.setOnClickListener(null)
        view.isClickable = false
        val textView = view.findViewById<TextView>(R.id.info_text)
        (textView.getTag(R.id.info_text) as? ColorStateList)?.let { textView.setTextColor(it) }
    }

    override fun equals(other: Any?) = super.equals(other) && other is SaveDefaultModel && text == other.text && colors == other.colors

    override fun hashCode() = 31 * (31 * super.hashCode() + text.hashCode()) + colors.hashCode()
}
