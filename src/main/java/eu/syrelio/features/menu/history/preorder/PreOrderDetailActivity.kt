/*
 * Shows one booked pre-order: a display-only map with its route at the top, a list of editable
 * order options below it, and either a confirm or a cancel button. onCreate reads business
 * membership, gets the view model, then sets up the list, map, view-model streams and buttons in
 * that order. Streams from PreOrderViewModel fill the header, route and options. Option taps come
 * back as selections that open a date picker, help, payment or cost-center screen, and their
 * results go back through viewModel.onOptionChanged. Cancellation uses CancelOrderDialog, whose
 * callback posts the cancellation to the backend and finishes the screen with a result code.
 */
package eu.syrelio.features.menu.history.preorder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.DistanceInfo
import eu.syrelio.api.model.order.OptionCostCenter
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionHelp
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionStorno
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.PaymentMethod
import eu.syrelio.api.model.order.SelectedStornoReason
import eu.syrelio.api.model.order.Value
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.business.CostCenterSelectionActivity
import eu.syrelio.features.business.SelectedCostCenter
import eu.syrelio.features.main.order.CancelOrderDialog
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.DisplayMapView
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.maps.order.AddressLocation
import eu.syrelio.features.maps.order.datetime.showDateTimePicker
import eu.syrelio.features.menu.help.HelpActivity
import eu.syrelio.features.menu.history.detail.RouteAdapter
import eu.syrelio.features.payment.methodselection.PaymentMethodSelectionActivity
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.OptionForm
import eu.syrelio.data.user.UserRepository
import eu.syrelio.resource.Resource
import eu.syrelio.text.Text
import eu.syrelio.theme.ProductColors
import eu.syrelio.tracking.ScreenNamed
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_pre_order_detail.*
import timber.log.Timber

/**
 * Acts as the CancelOrderDialog callback so the chosen cancel reason comes back to
 * onCancelRequested.
 */
class PreOrderDetailActivity : BaseActivity(), ScreenNamed,
    CancelOrderDialog.CancelOrderCallback {

    companion object {
        private const val EXTRA_ORDER_ID = "order_id"
        private const val EXTRA_CONFIRMATION = "confirmation"
        /**
         * Result code set together with an "orderID" extra after a cancellation succeeds.
         */
        private const val RESULT_CANCEL_ORDER = -11

        /**
         * Only the order id is put in the intent, so EXTRA_CONFIRMATION reads as false and the
         * screen starts in cancel-button mode.
         */
        @JvmStatic
        fun createIntent(context: Context, orderId: String): Intent {
            return Intent(context, PreOrderDetailActivity::class.java).putExtra(EXTRA_ORDER_ID, orderId)
        }
    }

    lateinit var viewModel: PreOrderViewModel
    private lateinit var optionsController: PreOrderOptionsController
    private lateinit var orderId: String

    /**
     * Gets a Unit each time the map insets are applied, and a BehaviorRelay replays the latest one
     * to new subscribers.
     */
    private val mapReadyRelay = BehaviorRelay.create<Unit>()
    lateinit var routeAdapter: RouteAdapter
    lateinit var apiService: TaxiBackendApi
    /**
     * Must be assigned before onCreate runs, because onCreate reads the current user from it.
     */
    lateinit var userRepository: UserRepository

    /**
     * Passed to the options controller as showPickupHint, so it must be set before
     * setupRecyclerView runs.
     */
    private var isVerifiedUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_order_detail)

        // Falls back to false when the repository has no user data.
        isVerifiedUser = userRepository.currentUser().data?.isBusinessMember ?: false

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Clears the activity title so the toolbar shows none.
        title = null

        orderId = intent.getStringExtra(EXTRA_ORDER_ID)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PreOrderViewModel::class.java)

        // Order matters: the controller must exist before observeViewModel assigns its header and
        // options, and viewModel must exist before the controller takes its method references.
        setupRecyclerView()
        initMapView()
        observeViewModel()
        setupActionButtons()
    }

    private fun setupRecyclerView() {
        // Edits and taps in the list go straight to the view model, and header and options are
        // pushed in later from the streams.
        optionsController = PreOrderOptionsController(
            showPickupHint = isVerifiedUser,
            onOptionChanged = viewModel::onOptionChanged,
            onOptionClicked = viewModel::onOptionClicked
        )
        // Pull-to-refresh reloads the order, and the spinner is turned off again by the order
        // stream once the resource stops being Loading.
        swipe_refresh.setOnRefreshListener { viewModel.loadOrder(orderId) }
        swipe_refresh.setColorSchemeResources(R.color.colorAccent)

        recycler_view.setLayoutManager(LinearLayoutManager(this))
        recycler_view.setAdapter(optionsController.adapter)
        recycler_view.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
    }

    private fun initMapView() {
        val mapView = findViewById<DisplayMapView>(R.id.map_view)
        val mapSingle = mapView.displayMap

        // The same map source feeds both the padding/gesture setup and the route adapter.
        disposables() += mapSingle.subscribe(Consumer { setupMap(it) })

        disposables() += routeAdapter.bind(mapSingle)

        // Lets the map view follow the activity lifecycle.
        lifecycle.addObserver(mapView.lifecycleListener)
    }

    private fun setupMap(map: DisplayMap) {
        // Will be executed whenever the collapsing toolbar is expanded/collapsed
        collapsing_toolbar_layout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            adjustMapPadding(map)
        }
        // Applied once now, because the listener only fires on later layout changes.
        adjustMapPadding(map)

        // With zoom and scroll off, the map only displays the route.
        with(map.controls) {
            setZoomGesturesEnabled(false)
            setScrollGesturesEnabled(false)
        }
    }

    private fun adjustMapPadding(map: DisplayMap) {
        // Top inset is the toolbar's offset from the map top plus 64dp in pixels, e.g. toolbar.top
        // 48, map_view.top 0, density 2.0 gives 48 + 128 = 176 px.
        val padding = toolbar.top - map_view.top + TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            64f,
            resources.displayMetrics
        ).toInt()
        val insets = MapInsets(0, padding, 0, 0)
        map.setInsets(insets)
        mapReadyRelay.accept(Unit)
    }

    private fun observeViewModel() {
        // Loading starts before the subscriptions below are made.
        viewModel.loadOrder(orderId)

        disposables() += viewModel.order()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { resource ->
                swipe_refresh.setRefreshing(resource is Resource.Loading)
                // When the resource carries no order, the header is set to null.
                optionsController.header = (resource.data?.let { order ->
                    val start = AddressLocation.Location(order.startAddress)
                    val destination = AddressLocation.Location(order.destinationAddress)
                    // Starts from DistanceInfo.empty and overwrites only distance and duration.
                    val journey = DistanceInfo.empty.copy(
                        distanceKm = order.journeyDistanceKm,
                        durationMinutes = order.journeyTimeMinutes
                    )
                    val product = ProductInfo(order.orderName, null, order.productIcon)
                    PreOrderHeader(start, destination, journey, product)
                })
            })

        disposables() += viewModel.trip()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { trip ->
                val startPoint = trip.start?.toGeoPoint()
                val destinationPoint = trip.destination?.toGeoPoint()
                routeAdapter.showRoute(startPoint, destinationPoint, trip.waypoint)
            })

        disposables() += viewModel.options()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { resource ->
                optionsController.options = resource
            })

        disposables() += viewModel.status()
            .subscribe(Consumer { })

        // Selections are handled by type, and any other option type falls through the when with no
        // action.
        disposables() += viewModel.optionSelections()
            .subscribe(Consumer { option ->
                when (option) {
                    is OptionDate -> {
                        // Reads the order stream's current value at once to pick the picker
                        // colors.
                        val order = viewModel.order().value?.data
                        val colors = if (order != null) {
                            // Both colors come from productColor, with the same constant used when
                            // it is null.
                            ProductColors(order.productColor ?: 0xffffff, order.productColor ?: 0xffffff)
                        } else {
                            ProductColors.defaults()
                        }
                        // The picker is preset with the option's current value, and the chosen
                        // date goes back to the view model.
                        val selected = OptionValueLocalDateTime(option.id, option.type, option.value)
                        showDateTimePicker(this, colors, option, selected) { date ->
                            viewModel.onDateSelected(date.value!!)
                        }
                    }

                    is OptionHelp -> {
                        startActivity(HelpActivity.newIntentForFilter(this, option.filter))
                    }

                    is OptionPayment -> {
                        selectPaymentMethod(option)
                    }

                    is OptionCostCenter -> {
                        selectCostCenter(option)
                    }
                }
            })
    }

    /**
     * Results arrive through startForResult rather than onActivityResult. Only RESULT_OK with a
     * "cost_center" extra changes anything. The new value is a single-choice option with the
     * original id, type, icon and read-only flag, whose value is the cost center id.
     */
    private fun selectCostCenter(option: OptionCostCenter) {
        val intent = CostCenterSelectionActivity.createIntent(this)
        startForResult(intent, 5034).subscribe(Consumer { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val costCenter = result.intent?.getParcelableExtra<SelectedCostCenter>("cost_center")
                if (costCenter != null) {
                    val optionType = OptionForm(option.id, option.type, option.icon, option.isReadonly)
                    val selectedOption = FormOption.ChoiceOption.SingleChoiceOption(
                        optionType,
                        Text.Empty,
                        emptyList(),
                        costCenter.id
                    )
                    viewModel.onOptionChanged(selectedOption)
                }
            }
        })
    }

    /**
     * Links the payment option to the result that arrives later in handlePaymentResult.
     */
    private var pendingPaymentForm: OptionForm? = null
    private fun selectPaymentMethod(payment: OptionPayment) {
        val selectedPaymentMethodId = payment.value.paymentMethodID
        pendingPaymentForm = OptionForm(payment.id, payment.type, payment.icon, payment.isReadonly)
        val paymentMethods = payment.paymentMethodList
        // Usually an empty or one-element list, holding the methods whose id matches the current
        // selection.
        val selectedPaymentMethod = payment.paymentMethodList.filter { it.id == selectedPaymentMethodId }
        val intent = PaymentMethodSelectionActivity.createIntent(this, paymentMethods, selectedPaymentMethod, false)
        startActivityForResult(intent, 5033)
    }

    /**
     * Uses the first OptionStorno of the order, and shows no dialog when there is none.
     */
    private fun showCancelDialog(order: Order) {
        order.options.filterIsInstance<OptionStorno>()
            .firstOrNull()
            ?.let { option ->
                val dialog = CancelOrderDialog.newInstance(option.id, option.reasons)
                dialog.show(supportFragmentManager, null)
            }
    }

    private fun setupActionButtons() {
        // True only when the caller set EXTRA_CONFIRMATION, and then Confirm just closes the
        // screen.
        val isFreshBooking = intent.getBooleanExtra(EXTRA_CONFIRMATION, false)
        action_confirm.setVisibility(if (isFreshBooking) View.VISIBLE else View.GONE)
        action_cancel.setVisibility(if (isFreshBooking) View.GONE else View.VISIBLE)

        if (isFreshBooking) {
            action_confirm.setOnClickListener {
                finish()
            }
        } else {
            // In cancel mode each non-empty order emission is checked, and the click listener is
            // replaced each time so the dialog gets the latest order.
            disposables() += viewModel.order()
                .filter { it.data != null }
                .subscribe(Consumer { resource ->
                    if (resource.data?.orderStatus == OrderStatus.CANCELLED) {
                        // Logs a non-fatal report before closing the already cancelled order.
                        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("Order was cancelled"))
                        finish()
                    }

                    action_cancel.setOnClickListener {
                        showCancelDialog(resource.data!!)
                    }
                })
        }
    }

    /**
     * The toolbar up arrow closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only request 5033 (payment) is handled here, while cost-center results come through
     * startForResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            5033 -> {
                if (resultCode == Activity.RESULT_OK) {
                    handlePaymentResult(data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handlePaymentResult(intent: Intent?) {
        // Nothing happens if no payment selection was started.
        val payment = pendingPaymentForm ?: return
        val result = intent?.getSerializableExtra("result") as ArrayList<*>
        // The first entry of the "result" list must be a PaymentMethod, otherwise the result is
        // ignored.
        val paymentMethodId = (result.firstOrNull() as? PaymentMethod)?.id ?: return

        viewModel.onOptionChanged(
            FormOption.ChoiceOption.SingleChoiceOption(
                payment,
                Text.Empty,
                emptyList(),
                paymentMethodId
            )
        )
    }

    /**
     * Sends one Value made of the dialog's option id and the chosen reason. On success it returns
     * RESULT_CANCEL_ORDER with the order id and finishes. On failure it logs the error and shows
     * its localized message, or its toString when there is none.
     */
    override fun onCancelRequested(cancelId: String, selectedReason: SelectedStornoReason) {
        val orderStorno = OrderUpdate(
            listOf(
                Value(
                    cancelId,
                    selectedReason,
                    null
                )
            ),
            SelectedStornoReason::class.java
        )
        apiService
            .submitCancellation(orderId, orderStorno)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action {
                setResult(RESULT_CANCEL_ORDER, Intent().putExtra("orderID", orderId))
                finish()
            }, Consumer {
                Timber.e(it)
                Toast.makeText(this, it.localizedMessage ?: it.toString(), Toast.LENGTH_LONG).show()
            })

    }

}
