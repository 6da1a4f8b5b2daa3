/*
 * newIntent reads the draft from the running order screen and carries its option values across as
 * class name plus JSON; onCreate rebuilds them into the values map. The product is then fetched
 * again for the start address, and only if it is still orderable are the form, header and send
 * button set up. Edits write straight into values, and send passes product and values to the order
 * use case, whose success sets the result and closes the screen.
 */
package eu.syrelio.features.order.confirmation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.api.model.order.DistanceInfo
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionAddress
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.api.model.order.OrderMode
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.api.model.order.Product
import eu.syrelio.common.base.BaseActivity2
import eu.syrelio.features.maps.OrderUseCase
import eu.syrelio.features.maps.order.AddressLocation
import eu.syrelio.features.maps.order.OrderFragment
import eu.syrelio.features.maps.order.datetime.showDateTimePicker
import eu.syrelio.features.maps.order.product.ProductMapper
import eu.syrelio.features.maps.order.product.toOptionValue
import eu.syrelio.features.menu.history.preorder.PreOrderHeader
import eu.syrelio.features.menu.history.preorder.ProductInfo
import eu.syrelio.forms.FormOption
import eu.syrelio.resource.Resource
import eu.syrelio.theme.ProductColors
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign

/**
 * Shows an order before it is sent (a pre-order, or any order with quick-order branding): the trip,
 * the product and the options, which can still be changed. Sending it ends with result 35 (pre-ordered)
 * or 36 (ordered) and the order's "order_id"; 34 when the product is no longer offered at the start,
 * 33 when the user asks to invite others to it.
 */
class OrderConfirmationActivity : BaseActivity2() {

    companion object {

        /** The order [orderId] that the order screen in [context] is putting together, for user [userId]. */
        fun newIntent(context: Context, userId: String, orderId: String): Intent {
            // Searches the fragment tree of context for the OrderFragment building this order.
            // context must be a FragmentActivity, or the cast throws; with no match, draft is
            // null, so product_id and values are missing and onCreate finishes at once.
            val draft = (context as FragmentActivity).supportFragmentManager.orderFragments()
                    .firstOrNull { it.orderId() == orderId }?.viewModel?.orderDataState?.value?.data
            val moshi = (context.applicationContext as App).component!!.moshi
            // Each value as its class and its JSON: the app's Moshi reads option values by their class.
            val values = draft?.options?.values?.map { it.javaClass.name + "\n" + moshi.adapter(it.javaClass).toJson(it) }
            return Intent(context, OrderConfirmationActivity::class.java)
                    .putExtra("user_id", userId)
                    .putExtra("order_id", orderId)
                    .putExtra("product_id", draft?.product?.id)
                    .putStringArrayListExtra("values", values?.let(::ArrayList))
        }

        /**
         * Depth first: each fragment is checked itself, then every fragment nested under its child
         * manager.
         */
        private fun FragmentManager.orderFragments(): Sequence<OrderFragment> =
                fragments.asSequence().flatMap { sequenceOf(it).filterIsInstance<OrderFragment>() + it.childFragmentManager.orderFragments() }
    }

    /**
     * Keyed by option id in the order read, so replacing a value keeps its place; these are the
     * values the order is sent with.
     */
    private val values = linkedMapOf<String, OptionValue>()
    private var product: Product? = null
    private lateinit var controller: OrderConfirmationOptionsController

    /**
     * Asserted non-null, so a missing app component throws.
     */
    private val component get() = (application as App).component!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirmation)
        setupToolbar()
        // Without a product id there is no draft to confirm.
        val productId = intent.getStringExtra("product_id")
        // An order is sent only for the user who put it together.
        if (productId == null || component.sessionStore.getUserId() != intent.getStringExtra("user_id")) return finish()
        // Rebuilds each value with the Moshi adapter of its recorded class; associateByTo keeps
        // the last value for a repeated id.
        intent.getStringArrayListExtra("values").orEmpty().map { it.split("\n", limit = 2) }
                .map { (type, json) -> component.moshi.adapter(Class.forName(type)).fromJson(json) as OptionValue }
                .associateByTo(values) { it.id }
        // The two ::finish callbacks end the screen without setting a result; option changes and
        // clicks come back to onOptionChanged and onOptionClicked.
        controller = OrderConfirmationOptionsController(true, ::finish, ::finish, ::onOptionChanged, ::onOptionClicked)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@OrderConfirmationActivity)
            adapter = controller.adapter
        }
        // loadProduct enables this button once the product is found, and send returns early while
        // product is null.
        findViewById<Button>(R.id.action_order).setOnClickListener { send() }
        findViewById<Button>(R.id.action_invite).setOnClickListener {
            // 33 only hands back to the caller; nothing is sent.
            setResult(33)
            finish()
        }
        loadProduct(productId)
    }

    /**
     * Null when no value has that id or the value is not an address.
     */
    private fun address(id: String) = (values[id] as? OptionValueAddress)?.value

    /** The product as the backend offers it at the start now; gone or no longer orderable gives 34. */
    private fun loadProduct(productId: String) {
        // The start address A-ADR is required: without it, the screen closes with no result set.
        val start = address("A-ADR") ?: return finish()
        createdDisposables += component.taxiBackendApi.getProducts(start.latitude, start.longitude)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ products ->
                    product = products.firstOrNull { it.id == productId && it.mode in OrderMode.orderableModes() }
                    if (product == null) {
                        setResult(34)
                        finish()
                    } else {
                        findViewById<Button>(R.id.action_order).isEnabled = true
                        show()
                    }
                }, ::showError)
    }

    private fun show() {
        val product = product ?: return
        controller.colors = ProductColors(product.productColor, null)
        // Address options are left out because the header shows the addresses. The mapper gets the
        // current values so the form shows them, and each Line becomes a ClickOption, so tapping
        // it reaches onOptionClicked.
        controller.options = Resource.Success(ProductMapper().mapOptions(product.allOptions.filter { it !is OptionAddress }, values)
                .map { if (it is FormOption.Line) FormOption.ClickOption(it.form, it.text, Unit) else it })
        // The estimate uses the values as they are at this moment. A failure yields
        // DistanceInfo.empty, so the header still appears. Each call to show starts another
        // estimate, and each answer sets the header again.
        createdDisposables += component.taxiBackendApi.getPriceEstimate(NewOrder(product.id, values.values.toList()))
                .onErrorReturnItem(DistanceInfo.empty)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { distance ->
                    controller.header = PreOrderHeader(AddressLocation.Location(address("A-ADR")), AddressLocation.Location(address("Z-ADR")),
                            distance, ProductInfo(product.title, null, product.icon))
                }
    }

    private fun onOptionChanged(option: FormOption<*>) {
        // An option that gives no OptionValue changes nothing; otherwise its value replaces the
        // one under its id. The form and estimate are not rebuilt here.
        values[option.id] = option.toOptionValue() ?: return
    }

    private fun onOptionClicked(option: FormOption<*>) {
        val product = product ?: return
        // Only date options open the picker; any other click is ignored.
        val date = product.allOptions.firstOrNull { it.id == option.form.id } as? OptionDate ?: return
        // The picker starts from the date already in values, if there is one. A picked date is
        // stored and show rebuilds the form and header, so the estimate follows the new time.
        showDateTimePicker(this, ProductColors(product.productColor, null), date, values[date.id] as? OptionValueLocalDateTime) {
            values[date.id] = it
            show()
        }
    }

    private fun send() {
        val product = product ?: return
        // Disabled while sending, so another tap cannot start a second send; a failure enables it
        // again.
        findViewById<Button>(R.id.action_order).isEnabled = false
        createdDisposables += component.orderUseCase(OrderUseCase.Data(product, values))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val order = (result as? Resource.Success)?.data ?: return@subscribe
                    // PRE_ORDERED gives 35; any other status gives 36.
                    setResult(if (order.orderStatus == OrderStatus.PRE_ORDERED) 35 else 36, Intent().putExtra("order_id", order.id))
                    finish()
                }, {
                    findViewById<Button>(R.id.action_order).isEnabled = true
                    showError(it)
                })
    }

    private fun showError(error: Throwable) {
        // The error's own message is preferred; without one, a generic server text is shown.
        AlertDialog.Builder(this).setMessage(error.message ?: getString(R.string.generic_server_error_text))
                .setPositiveButton(android.R.string.ok, null).show()
    }
}
