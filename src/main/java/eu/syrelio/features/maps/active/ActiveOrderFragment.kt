/*
 * Shows one active order on the map screen and keeps its bottom sheet, notification banner, driver
 * card and map markers in step with the order's status. Order states arrive through
 * OrderViewModel.orderData; onStart subscribes renderOrderState, which either leaves the screen
 * through handleOrderAction or calls renderOrder, where the new status is compared with
 * currentStatus so that layout changes run only on transitions. Map content is pushed into
 * overlayPointsSubject by animateCabMarker and merged in mapElements, while updateRouteMarkers
 * drives a RouteAnimator during the approach. Option taps, payment and cost-center results,
 * favorite-driver labels and cancellation send OrderUpdate requests through apiService.
 * onViewCreated must run first, because onStart and the render methods use the lateinit viewModel,
 * controller, bottomSheetBehavior and animator that it sets up.
 */
package eu.syrelio.features.maps.active

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.TriangleEdgeTreatment
import com.jakewharton.rxbinding3.view.layoutChanges
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.dialog.DialogData
import eu.syrelio.api.model.order.FavoriteDriverData
import eu.syrelio.api.model.order.OptionAppRating
import eu.syrelio.api.model.order.OptionContact
import eu.syrelio.api.model.order.OptionCostCenter
import eu.syrelio.api.model.order.OptionFavoriteDriver
import eu.syrelio.api.model.order.OptionHelp
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionShare
import eu.syrelio.api.model.order.OptionStorno
import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.PaymentMethod
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.api.model.order.SelectedStornoReason
import eu.syrelio.api.model.order.Value
import eu.syrelio.common.LoadingStateView
import eu.syrelio.common.PeekingLinearLayoutManager
import eu.syrelio.common.extensions.hasUrl
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.common.network.InternetConnection
import eu.syrelio.common.peekHeightChanges
import eu.syrelio.common.rateAppIntent
import eu.syrelio.customviews.dialogs.ActivityObservables
import eu.syrelio.customviews.dialogs.InfoDialogs
import eu.syrelio.customviews.driver.DriverInfoController
import eu.syrelio.customviews.order.driverinfo.CarDetails
import eu.syrelio.customviews.order.driverinfo.DriverInfo
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.business.CostCenterSelectionActivity
import eu.syrelio.features.business.SelectedCostCenter
import eu.syrelio.features.dialogs.DialogActionHandler
import eu.syrelio.features.dialogs.DialogHelper
import eu.syrelio.features.dialogs.TaxiDialogFragment
import eu.syrelio.features.main.order.CancelOrderDialog
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.MapElement
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.MarkerIcon
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.map.geo.MapZoomLevel
import eu.syrelio.features.maps.BackListener
import eu.syrelio.features.maps.ConnectionState
import eu.syrelio.features.maps.FullScreenStatus
import eu.syrelio.features.maps.HomeViewModel
import eu.syrelio.features.maps.LoadingViewModel
import eu.syrelio.features.maps.MapBaseFragment
import eu.syrelio.features.maps.MapCallbacks
import eu.syrelio.features.maps.MapUiHandler
import eu.syrelio.features.maps.MapUiSettings
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.MapsEvent
import eu.syrelio.features.maps.MarkerStyles
import eu.syrelio.features.maps.ViewFades
import eu.syrelio.features.maps.active.overlay.OverlayAdapter
import eu.syrelio.features.maps.back.BackPressHandler
import eu.syrelio.features.maps.camera.CameraTarget
import eu.syrelio.features.maps.order.OrderItem
import eu.syrelio.features.maps.order.OrderManager
import eu.syrelio.features.maps.order.product.BottomSheetDragHint
import eu.syrelio.features.maps.order.product.LockableBottomSheetBehavior
import eu.syrelio.features.maps.order.product.ProductBottomSheetCallback
import eu.syrelio.features.maps.order.product.ProductMapper
import eu.syrelio.features.maps.insets.Inset
import eu.syrelio.features.menu.help.HelpActivity
import eu.syrelio.features.payment.methodselection.PaymentMethodSelectionActivity
import eu.syrelio.features.payment.paying.PayingActivity
import eu.syrelio.features.payment.paying.PayingExtras
import eu.syrelio.features.route.AnimatedMarker
import eu.syrelio.features.route.ApproachRoute
import eu.syrelio.features.route.MarkerHandle
import eu.syrelio.features.route.RouteAnimator
import eu.syrelio.features.route.RouteState
import eu.syrelio.forms.Dimension
import eu.syrelio.forms.FormOption
import eu.syrelio.forms.SpacingDecoration
import eu.syrelio.imageloader.ImageLoader
import eu.syrelio.data.user.UserRepository
import eu.syrelio.resource.Resource
import eu.syrelio.resource.filterData
import eu.syrelio.storage.AppPreferences
import eu.syrelio.text.Text
import eu.syrelio.text.bindText
import eu.syrelio.theme.ColorApplier
import eu.syrelio.theme.ProductColors
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.fragment_active_order.*
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Serves the map host through its callback methods (mapElements, mapUiSettings, overlayVisibility,
 * fullScreenStatus), each backed by a relay or subject that the render code feeds, and handles
 * back presses by collapsing an expanded sheet.
 */
class ActiveOrderFragment : MapBaseFragment(), MapCallbacks, OrderItem,
    CancelOrderDialog.CancelOrderCallback, BackListener, BackPressHandler, MapUiHandler.Listener {

    /**
     * None of these is assigned in this class, so each must be set from outside before
     * onViewCreated and onStart read it.
     */
    lateinit var apiService: TaxiBackendApi
    lateinit var optionMapper: ProductMapper
    lateinit var userRepository: UserRepository
    lateinit var enRouteAnimator: EnRouteAnimator
    lateinit var connection: InternetConnection
    lateinit var overlayAdapter: OverlayAdapter
    lateinit var appPreferences: AppPreferences
    lateinit var orderManager: OrderManager

    // ui
    private lateinit var errorView: LoadingStateView
    /**
     * Created in setupOrderOptions; renderOrderState writes its paymentInfo and options, and
     * renderOrder writes its driverInfo and contactCallback on every order emission.
     */
    private lateinit var controller: OrderOptionsController
    /**
     * Its peek height changes feed setupNotificationPosition, which uses them as the sheet peek
     * height while the order is EN_ROUTE.
     */
    private lateinit var peekingLayoutManager: PeekingLinearLayoutManager
    /**
     * Dragging is locked while the order is PROCESSING and unlocked on other statuses by
     * renderOrder or the transition action.
     */
    private lateinit var bottomSheetBehavior: LockableBottomSheetBehavior<View>
    /**
     * Besides animating the sheet, it receives the product and text colors in renderOrderState;
     * onViewStateRestored replays its slide offset.
     */
    private lateinit var animator: ProductBottomSheetCallback

    // state
    lateinit var orderId: String
    private lateinit var viewModel: OrderViewModel
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Non-null only while the status is APPROACHING or AT_PICKUP and a car position has been seen;
     * later positions are sent to it with update instead of building a new one.
     */
    private var routeAnimator: RouteAnimator? = null
    /**
     * Status of the last order that ran the transition layout; it starts null, so the first
     * rendered order always counts as a transition from null.
     */
    private var currentStatus: OrderStatus? = null
    /**
     * Holds the pickup marker that updateRouteMarkers adds; it is removed when the order leaves
     * the approach statuses and in onDestroyView.
     */
    private var cabMarker: MarkerHandle? = null
    /**
     * Elapsed-realtime millis of the last onStop; 0 means the fragment has not been stopped yet,
     * which onStart uses to skip its catch-up checks.
     */
    private var lastStopTime: Long = 0
    /**
     * True for business members; copied into the start address view so it shows address
     * descriptions.
     */
    private var showDescription = false

    /**
     * Starts as an empty list; mapElements puts its items before the overlay points.
     */
    private val mapPointsSubject = BehaviorSubject.createDefault(emptyList<MapElement>())
    /**
     * Filled by animateCabMarker from onStart with the markers for the current status.
     */
    private val overlayPointsSubject = BehaviorSubject.createDefault(emptyList<MapElement>())
    /**
     * Starts with the default settings; renderOrder switches to MapUiSettings(false) for EN_ROUTE
     * and back to the default for other statuses.
     */
    private val mapUiSettingsRelay = BehaviorRelay.createDefault(MapUiSettings.DEFAULT)
    /**
     * Has no initial value; it is handed to ProductBottomSheetCallback in setupBottomSheet, and
     * fullScreenStatus exposes it to the host and to the overlay color subscription.
     */
    private val fullScreenRelay = BehaviorRelay.create<FullScreenStatus>()
    /**
     * Starts visible; renderOrderState hides the overlay only while the order is PROCESSING.
     */
    private val overlayVisibleRelay: Relay<Boolean> = BehaviorRelay.createDefault(true)
    /**
     * Bound to the fragment view in onViewCreated, before any render call uses its layout.
     */
    private val driverInfoController = DriverInfoController()

    // layout changes for specific status transitions
    private val transitionActionsMap: HashMap<Pair<OrderStatus?, OrderStatus?>, (Order) -> Unit> = hashMapOf(
        (OrderStatus.PROCESSING to OrderStatus.APPROACHING) to { order: Order ->
            val driverInfo = createDriverInfo(order)
            // Only the PROCESSING to APPROACHING transition has its own action: it reveals the
            // driver with revealDriver instead of showDriver and unlocks dragging. Every other
            // status pair falls through to the generic branch in renderOrder.
            processing_header.isVisible = true
            driverInfoController.revealDriver(driverInfo)
            val layout = driverInfoController.layout
            // Without a contact option the layout gets a null callback, the same as in the generic
            // branch.
            val contactOption = order.options.firstOrNull { it is OptionContact } as OptionContact?
            layout.setCallback(
                contactOption?.let { option ->
                    ContactCallback(requireContext(), orderId, order.customerSupportNumber, childFragmentManager, option)
                }
            )
            card_title.isVisible = false
            drag_indicator.isVisible = true
            address_layout.isVisible = true
            bottomSheetBehavior.setDragEnabled(true)
        }
    )

    /**
     * resultOf launches the cost-center picker and emits its result. A non-OK result completes
     * without a request; an OK result first logs the option change, then sends the chosen
     * cost-center id as the option's value. Errors are only logged.
     */
    private fun selectCostCenter(option: OptionCostCenter) {
        val intent = CostCenterSelectionActivity.createIntent(requireContext())
        resultOf(intent, SELECT_COST_CENTER_REQUEST_CODE)
            .flatMapCompletable { result ->
                if (result.resultCode != Activity.RESULT_OK) {
                    Completable.complete()
                } else {
                    // A missing "cost_center" extra sends a null id in the update.
                    val costCenter: SelectedCostCenter? = result.data
                        ?.getParcelableExtra("cost_center")

                    onOptionChanged(option.id)
                    apiService.updateOrder(
                        orderId,
                        OrderUpdate(listOf(Value(option.id, costCenter?.id, null)), String::class.java)
                    )
                }
            }
            .subscribe({}, { Timber.e(it) })
    }

    /**
     * Dialog data flagged isShowDialog opens a TaxiDialogFragment through showOnce on the
     * activity's fragment manager; otherwise its action is run directly by DialogActionHandler
     * without any UI.
     */
    private fun showDialog(data: DialogData) {
        if (data.isShowDialog) {
            TaxiDialogFragment.showOnce(requireActivity().supportFragmentManager, data)
        } else {
            DialogActionHandler(requireActivity()).handleAction(data)
        }
    }

    /**
     * Visibility follows hasUrl, then loading is skipped for null or empty URLs; a given URL is
     * loaded with a circular crop.
     */
    private fun loadImage(view: ImageView, url: String?) {
        view.isVisible = url.hasUrl()
        if (url.isNullOrEmpty()) {
            return
        }

        ImageLoader.with(view)
            .load(url)
            .circleCrop()
            .into(view)
    }

    /**
     * Chooses between progress, content and error views from the Resource type. For example,
     * Loading with no data shows only the spinner; Loading that still carries an earlier order
     * keeps the content on screen; Failure hides the content and shows the error. With an order
     * present, handleOrderAction may end the pass early.
     */
    private fun renderOrderState(orderState: OrderState) {
        val state = orderState.order
        val order = state.data

        progress.isVisible = state is Resource.Loading && order == null

        // Loading with data counts as content so a refresh does not blank the sheet.
        val showContent = state is Resource.Success || (state is Resource.Loading && order != null)

        content.isVisible = showContent
        state_layouts.isVisible = !showContent

        // Without an order the sheet uses the theme accent color.
        val mainColor = order?.productColor ?: ContextCompat.getColor(requireContext(), R.color.colorAccent)
        animator.setProductColor(mainColor)

        val textColor = order?.productTextColor ?: 0xFFFFFF
        animator.setTextColor(textColor)

        errorView.showError(state is Resource.Failure)

        // The cancel action is clickable only with an order and shown only when the order carries
        // a storno option.
        action_cancel.isEnabled = order != null

        val cancelOption = order?.options?.firstOrNull { it == null || it is OptionStorno } as OptionStorno?
        action_cancel.isVisible = cancelOption != null
        action_cancel_divider.isVisible = cancelOption != null

        // When handleOrderAction navigates or finishes the order it returns true, and the click
        // listener, renderOrder, overlay visibility and option list are all skipped for this
        // emission.
        order?.apply {
            if (handleOrderAction(this)) {
                return
            }

            // The listener is replaced on each render so the dialog always uses the newest order's
            // storno option.
            action_cancel.setOnClickListener {
                showCancelDialog(this)
            }

            renderOrder(this)
        }

        // A null order also counts as not PROCESSING, so the overlay stays visible.
        overlayVisibleRelay.accept(orderState.order.data?.orderStatus != OrderStatus.PROCESSING)

        // Payment options are left out of the option list because they are rendered separately as
        // the paymentInfo line; without an order the list is empty.
        val options = order?.options
            ?.let { optionMapper.mapOptions(it.asSequence().filter { option -> option !is OptionPayment }, emptyMap()) }
            ?: emptyList<FormOption<*>>()

        // The first payment option is mapped on its own and cast to FormOption.Line; with no
        // payment option paymentInfo becomes null.
        val paymentInfo = order?.options?.firstOrNull { it is OptionPayment }
            ?.let { option ->
                optionMapper.mapOption(option, null) as FormOption.Line
            }

        controller.paymentInfo = paymentInfo
        // The options are always wrapped as Success, even when the order is absent and the list is
        // empty.
        controller.options = Resource.Success(options)
    }

    /**
     * Opens the payment method picker with every method of the option and preselects the ones
     * whose id matches the current paymentMethodID, so none when no value is set. The result comes
     * back through onActivityResult under PAYMENT_METHOD_CODE.
     */
    private fun startPaymentSelection(payment: OptionPayment) {
        val paymentId = payment.value?.paymentMethodID
        startActivityForResult(
            PaymentMethodSelectionActivity.createIntent(
                requireContext(),
                payment.paymentMethodList,
                payment.paymentMethodList.filter { it.id == paymentId },
                false
            ),
            PAYMENT_METHOD_CODE
        )
    }

    /**
     * Only PAYMENT_METHOD_CODE is handled here, and only with RESULT_OK; a cancelled picker
     * changes nothing. Every other request code, the cost-center one included, goes to the base
     * class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PAYMENT_METHOD_CODE ->
                if (resultCode == Activity.RESULT_OK) {
                    onPaymentMethodResult(data)
                }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns a single pickup marker at the start address and, as a side effect, moves the host
     * activity's camera to it at zoom 14, passing pickupAlreadyReached on to the camera target.
     * The host activity must be a MapsActivity.
     */
    private fun buildRouteMarkers(
        order: Order,
        pickupAlreadyReached: Boolean
    ): List<MapElement> {
        val startPoint = order.startAddress.toGeoPoint()
        val start = MapMarker("start", startPoint, MarkerStyles.pickup())

        // center map on start marker
        val mapTarget = CameraTarget.Point(startPoint, MapZoomLevel.ZoomWithBearing(14f), pickupAlreadyReached)

        (activity as MapsActivity).moveCamera(mapTarget)

        return listOf(start)
    }

    /**
     * Runs on every order emission. The address rows, route markers, notification and contact
     * callback are refreshed each time; the map settings and the layout transition only run when
     * the status differs from currentStatus.
     */
    private fun renderOrder(order: Order) {
        val status = currentStatus
        val update = order.orderStatus

        // Called each time so a running RouteAnimator receives every new car position.
        updateRouteMarkers(update, order)

        // start address
        val showAddresses = update != OrderStatus.EN_ROUTE
        start_address.isVisible = showAddresses
        start_icon.isVisible = showAddresses
        start_address.address = Resource.Success(order.startAddress)
        start_address.showDescription = showDescription

        // destination and separator
        val destination = order.destinationAddress
        // For example, EN_ROUTE without a destination still shows the destination row with
        // Resource.Empty, while the separator and dots stay hidden because showAddresses is false.
        val showDestination = destination != null || update == OrderStatus.EN_ROUTE
        destination_address.isVisible = showDestination
        destination_icon.isVisible = showDestination
        separator.isVisible = showDestination && showAddresses
        dots.isVisible = showDestination && showAddresses

        if (destination != null) {
            destination_address.address = Resource.Success(destination)
        } else {
            destination_address.address = Resource.Empty()
        }

        // notification
        updateNotification(order)

        // driver info
        val driverInfo = createDriverInfo(order)
        // The driver card moves into the options list only while EN_ROUTE; for other statuses
        // controller.driverInfo is cleared and the card is shown by driverInfoController.
        val contactOption = order.options.firstOrNull { it is OptionContact } as OptionContact?

        controller.driverInfo = if (update == OrderStatus.EN_ROUTE) driverInfo else null

        val contactCallback = contactOption?.let { option ->
            ContactCallback(requireContext(), orderId, order.customerSupportNumber, childFragmentManager, option)
        }
        controller.contactCallback = contactCallback

        card_title.text = order.status

        Timber.e("Was $status, now $update, updating ${status != update}")

        // Returning here keeps repeated emissions of the same status from rerunning the layout
        // transition; the first render never returns here because currentStatus starts null.
        if (status == update) {
            return
        }

        // Stored before the transition runs, so a later emission with the same status returns
        // early even if the action throws.
        currentStatus = update

        val settings: MapUiSettings = if (update == OrderStatus.EN_ROUTE) {
            MapUiSettings(false)
        } else {
            MapUiSettings.DEFAULT
        }

        mapUiSettingsRelay.accept(settings)

        // The key is the (previous, new) status pair. PROCESSING then APPROACHING runs the custom
        // action; null then APPROACHING, as when the fragment opens on an order already
        // approaching, takes the generic branch below.
        val action = transitionActionsMap[status to update]

        if (action != null) {
            action(order)
        } else {
            // change layouts
            val isProcessing = update == OrderStatus.PROCESSING

            // The title is shown and dragging locked only while PROCESSING; any other status shows
            // the drag indicator.
            card_title.isVisible = isProcessing
            drag_indicator.isVisible = !isProcessing

            bottomSheetBehavior.setDragEnabled(!isProcessing)

            // update driver card
            if (isProcessing) {
                // PROCESSING shows the order name and product icon in place of the driver.
                driverInfoController.showProcessing(order.orderName, order.productIcon)
            } else {
                driverInfoController.showDriver(driverInfo)
            }

            // The processing header stays visible for every status except EN_ROUTE.
            processing_header.isVisible = update != OrderStatus.EN_ROUTE

            driverInfoController.layout.setCallback(contactCallback)
        }
    }

    /**
     * Only sends analytics: one event for every option change and an extra one when the option id
     * is "A-TEXT". Nothing is tracked when there is no order or the id is not among allOptions.
     */
    private fun onOptionChanged(optionId: String) {
        val order = viewModel.orderData.value.order.data ?: return
        val option = order.allOptions.firstOrNull { it.id == optionId } ?: return

        Analytics.trackEvent("ORDER", "ACTIVE_ORDER_OPTION_CHANGED", null) {
            appendOptionTrackingParams(optionId, option)
        }

        if (optionId == "A-TEXT") {
            Analytics.trackEvent("ORDER", "ORDER_OPTION_MESSAGE_TO_DRIVER_CHANGED", null) { }
        }
    }

    /**
     * Outside APPROACHING and AT_PICKUP the animator is cleaned up and the pickup marker removed.
     * Inside them, the first call with a car position builds the animator and markers, and later
     * calls only pass the new position and its live flag. Without a car position nothing changes.
     */
    private fun updateRouteMarkers(status: OrderStatus?, order: Order) {
        if (status != OrderStatus.APPROACHING && status != OrderStatus.AT_PICKUP) {
            routeAnimator?.cleanUp()
            routeAnimator = null
            cabMarker?.remove()
            return
        }

        val position = order.carPosition ?: return
        val carPoint = GeoPoint(position.latitude, position.longitude)

        val runningAnimator = routeAnimator
        if (runningAnimator != null) {
            runningAnimator.update(carPoint, position.isLive)
            return
        }

        val startAddress = order.startAddress
        val pickupPoint = GeoPoint(startAddress.latitude, startAddress.longitude)
        val route = ApproachRoute(carPoint, pickupPoint, orderId)
        val mapsActivity = activity as MapsActivity

        // The camera callback treats point bounds separately: a single point is centered at zoom
        // 16, anything wider is fitted with a 64dp padding, for example 176 px at density 2.75.
        val approachingAnimator = RouteAnimator(route) { bounds ->
            if (bounds.isPoint) {
                mapsActivity.moveCamera(CameraTarget.Point(bounds.center, MapZoomLevel.ZoomWithBearing(16f)))
            } else {
                val padding = (64 * resources.displayMetrics.density).toInt()
                mapsActivity.moveCamera(
                    CameraTarget.Bounds(bounds, padding, zoomLevel = MapZoomLevel.ZoomWithBearing(bearing = 18f))
                )
            }
        }

        // Adding the cleanup to disposables stops the animator when those disposables are cleared,
        // even if the status never leaves the approach.
        disposables += Disposables.fromAction { approachingAnimator.cleanUp() }
        routeAnimator = approachingAnimator

        // Markers are added once the map is available. The vehicle uses the order's remote icon
        // when a URL is given, with the default car style as fallback, and its handle is given to
        // the animator.
        disposables += map.subscribe { displayMap ->
            val carIcon = MarkerStyles.car()
            val iconUrl = order.mapIcons.vehicle
            val icon: MarkerIcon = if (iconUrl != null) MarkerIcon.Remote(iconUrl, carIcon) else carIcon
            val carMarker = MapMarker("car", pickupPoint, icon)
            val pickupMarker = MapMarker("pickup", pickupPoint, MarkerStyles.pickup())

            approachingAnimator.setMarker(AnimatedMarker(displayMap.addMarker(carMarker), 90f))
            // The previous pickup marker is removed first so repeated map emissions do not stack
            // pickup markers.
            cabMarker?.remove()
            cabMarker = AnimatedMarker(displayMap.addMarker(pickupMarker), 0f)
        }
    }

    /**
     * The analytics event is sent before the order checks, so it is tracked even when no order or
     * payment option exists. The chosen id is taken from the first entry of the "result" list and
     * is null if that entry is not a PaymentMethod.
     */
    private fun onPaymentMethodResult(data: Intent?) {
        Analytics.trackEvent("ACTIVE_ORDER", "PAYMENT_METHOD_CHANGED", null) { }

        val order = viewModel.orderData.value.order.data ?: return
        val paymentOption = order.options.firstOrNull { it is OptionPayment } ?: return

        val selectedPayment = data?.getSerializableExtra("result") as ArrayList<*>
        val selectedPaymentId = (selectedPayment.firstOrNull() as? PaymentMethod)?.id

        onOptionChanged(paymentOption.id)
        apiService.updateOrder(
            orderId,
            OrderUpdate(listOf(Value(paymentOption.id, selectedPaymentId, null)), String::class.java)
        )
            .subscribe({}, { Timber.e(it) })
    }

    /**
     * Emits marker lists only when the order status changes, and switchMap drops the previous
     * status's stream. PROCESSING emits one pickup marker, EN_ROUTE delegates to enRouteAnimator
     * with the full stream of later orders, and other statuses emit nothing, so
     * overlayPointsSubject keeps the last list it received.
     */
    private fun animateCabMarker(map: DisplayMap): Observable<List<MapElement>> {
        // Created once per call, so every EN_ROUTE phase within one subscription starts from this
        // same RouteState object.
        val initialState = RouteState()

        return viewModel.orderData
            .filter { it.order.data != null }
            .distinctUntilChanged { state: OrderState -> state.order.data?.orderStatus }
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap { orderState ->
                val order = orderState.order.data!!
                when (orderState.order.data?.orderStatus) {
                    OrderStatus.PROCESSING -> {
                        Observable.just(buildRouteMarkers(order, true))
                    }
                    OrderStatus.EN_ROUTE -> {
                        val orderUpdates: Observable<Order> = viewModel.orderData
                            .filter { it.order.data != null }
                            .map { it.order.data!! }
                        enRouteAnimator.animate(map, initialState, order, orderUpdates)
                            .distinctUntilChanged()
                    }
                    else -> Observable.empty<List<MapElement>>()
                }
            }
    }

    /**
     * Opens the cancel dialog only when the order has a storno option, passing its id and reasons;
     * the chosen reason comes back through onCancelRequested.
     */
    private fun showCancelDialog(order: Order) {
        val cancelOption = order.options.firstOrNull { it == null || it is OptionStorno } as OptionStorno?

        cancelOption?.apply {
            CancelOrderDialog
                .newInstance(id, reasons)
                .show(childFragmentManager, null)
        }
    }

    /**
     * Decides whether the banner is shown and sends the same status text to statusTextRelay. It
     * shows for APPROACHING and AT_PICKUP, and for EN_ROUTE only when an arrival time exists and
     * more than 0 minutes remain. When it is not shown, the relay is cleared with Text.Empty.
     */
    private fun updateNotification(order: Order) {
        val status = order.orderStatus
        val showNotification = status == OrderStatus.APPROACHING
            || status == OrderStatus.AT_PICKUP
            || (status == OrderStatus.EN_ROUTE && order.timeOfArrival != null && OrderTimes.minutesToDestination(order) > 0)

        notification.isVisible = showNotification

        if (!showNotification) {
            // clear status text
            statusTextRelay.accept(Text.Empty)
            return
        }

        // The car image comes before the driver image and missing URLs are dropped; with only a
        // driver image, image1 shows the driver and image2 is hidden.
        val urls = listOf(order.carImage, order.driverImage)
            .filter { it.hasUrl() }

        loadImage(image1, urls.getOrNull(0))
        loadImage(image2, urls.getOrNull(1))

        val hasImages = urls.isNotEmpty()
        // The favorite badge needs at least one image and an active favorite driver option.
        val showFavorite = hasImages
            && ((order.options.firstOrNull { it is OptionFavoriteDriver } as OptionFavoriteDriver?)
                ?.favoriteDriver?.isActive ?: false)

        favorite_icon.isVisible = showFavorite
        overlap.isVisible = hasImages

        val operatorName = order.opCenterName

        val text = when (status) {
            OrderStatus.APPROACHING -> {
                // A null car position counts as connected; only a known position that is not live
                // picks the disconnected wording.
                val position = order.carPosition
                val disconnected = position != null && !position.isLive

                // For example, with timeToArrivalMinutes 3 the plural is chosen for 3 and the
                // string is formatted with 3 and the operator name.
                Text.Plurals(
                    if (disconnected)
                        R.plurals.active_order_notification_cab_approaching_disconnected
                    else R.plurals.active_order_notification_cab_approaching,
                    order.timeToArrivalMinutes,
                    order.timeToArrivalMinutes,
                    operatorName
                )
            }
            OrderStatus.AT_PICKUP -> Text.LocalizedString(
                R.string.active_order_notification_cab_waiting,
                operatorName
            )
            OrderStatus.EN_ROUTE -> {
                notification.isVisible = false
                // The estimated arrival is formatted as a short localized time for the current
                // locale.
                val arrival = OrderTimes.estimatedArrival(order)
                    .format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))
                Text.LocalizedString(R.string.active_order_notification_cab_en_route, arrival)
            }
            else -> Text.Empty
        }

        ColorApplier.applyBackgroundColor(notification_message, order.productColor)
        ColorApplier.applyTextColor(notification_message, order.productTextColor)
        bindText(notification_message, text)

        statusTextRelay.accept(text)
    }

    /**
     * Builds the driver card data from the order. The contact action is offered when either the
     * driver or the headquarters phone passes hasUrl; a missing favorite or contact option turns
     * its flags to false.
     */
    private fun createDriverInfo(order: Order): DriverInfo {
        val favoriteOption = order.options.firstOrNull { it == null || it is OptionFavoriteDriver } as OptionFavoriteDriver?
        val isFavorite = favoriteOption?.favoriteDriver?.isActive ?: false

        val contact = order.options.firstOrNull { it == null || it is OptionContact } as OptionContact?

        val showContactOption = contact?.phoneDriver.hasUrl()
            || contact?.phoneHeadquarter.hasUrl()

        val messageAvailable = contact?.isMessageAvailable ?: false

        return DriverInfo(
            order.driverImage,
            order.driverName,
            order.opCenterName,
            order.licensePlate,
            CarDetails(order.makeModel, order.carColor),
            isFavorite,
            messageAvailable,
            showContactOption
        )
    }

    /**
     * Checks run in this order and the first match wins: checkout, rating, cancelled, finished.
     * Returns true when one of them handled the order, which stops renderOrderState from rendering
     * it. A cancelled order also sends the finish event and shows its status text in an info
     * dialog.
     */
    private fun handleOrderAction(order: Order): Boolean {
        when {
            order.showCheckout -> {
                val intent = PayingActivity.createIntent(requireContext(), PayingExtras.from(order))
                startActivity(intent)
            }
            order.showRating -> {
                homeViewModel.events.accept(MapsEvent.Rating(order.id))
            }
            order.orderStatus == OrderStatus.CANCELLED -> {
                homeViewModel.events.accept(MapsEvent.OrderFinished())
                InfoDialogs.show(
                    requireContext(),
                    getString(R.string.drive_storno_title),
                    order.status,
                    null
                )
            }
            order.orderStatus == OrderStatus.FINISHED -> {
                homeViewModel.events.accept(MapsEvent.OrderFinished())
            }
            else -> {
                return false
            }
        }

        return true
    }

    /**
     * Dispatches on the option type; option types not listed here are ignored.
     */
    private fun handleOption(option: ProductOption<*>) {
        if (option is OptionAppRating) {
            Analytics.trackEvent("ACTIVE_ORDER", "RATE_APP_SHOWED")
            startActivity(rateAppIntent(requireContext()))
        } else if (option is OptionShare) {
            // The link is passed as the shared text under the text/plain type, and option.title
            // becomes the chooser title.
            val intent = Intent(Intent.ACTION_SEND, Uri.parse(option.link))
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, option.link)
            startActivity(Intent.createChooser(intent, option.title))
        } else if (option is OptionHelp) {
            startActivity(HelpActivity.newIntentForFilter(requireContext(), option.filter))
        } else if (option is OptionPayment) {
            startPaymentSelection(option)
        } else if (option is OptionCostCenter) {
            selectCostCenter(option)
        }
    }

    /**
     * Asks for a label prefilled with driverLabel and sends it as FavoriteDriverData for the
     * favorite option, reloading the order on success. Without a loaded order or a favorite option
     * no dialog is shown.
     */
    private fun showFavoriteDriverDialog(driverLabel: String) {
        viewModel.orderData.value.order.data?.let { order ->
            val oldOption = order.options
                .firstOrNull { it == null || it is OptionFavoriteDriver }
                ?.let { it as OptionFavoriteDriver }

            if (oldOption != null) {
                DialogHelper.showLabelDialog(requireContext(), driverLabel) { label ->
                    val data = FavoriteDriverData(label)
                    apiService.updateFavoriteDriver(
                        orderId,
                        OrderUpdate(listOf(Value(oldOption.id, data, null)), FavoriteDriverData::class.java)
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ viewModel.reload() }, { Timber.e(it) })
                }
            }
        }
    }

    /**
     * For example, a view 40 px high with top 10 inside a container whose top in the parent is 100
     * yields 150. If parent is not an ancestor, the walk runs to the root.
     */
    private fun getVisibleHeight(view: View, parent: View): Int {
        // own height plus the offsets of the view and its ancestors up to the parent
        return view.height + generateSequence(view) { child ->
            (child.parent as? View)?.takeIf { it !== parent }
        }
            .map { it.top }
            .sum()
    }

    /**
     * Runs only until isActiveOrderShown is set. Completion of the stream below sets it. After an
     * error, it is set only when the sheet is next expanded.
     */
    private fun setupDragHint() {
        // Once the flag is set the tutorial is never set up again.
        if (appPreferences.isActiveOrderShown) {
            return
        }

        // Rounded corners with an 8dp triangle on the bottom edge; false makes the triangle point
        // outward.
        val shape = ShapeAppearanceModel.builder().apply {
            setAllCorners(CornerFamily.ROUNDED, resources.getDimension(R.dimen.corner_radius))
            setBottomEdge(TriangleEdgeTreatment(Dimension.DpValue(8).toPx(requireContext()).toFloat(), false))
        }

        // The theme accent is only the starting tint; the subscription below recolors the hint
        // with the product colors once an order arrives.
        val drawable = MaterialShapeDrawable(shape.build()).apply {
            val color = TypedValue()
            requireContext().theme.resolveAttribute(R.attr.colorAccent, color, true)
            setTint(color.data)
        }
        drag_hint.background = drawable

        disposeOnStop += viewModel.orderData
            .map { it.order }
            .filterData()
            .map { order -> ProductColors(order.productColor, order.productTextColor) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { colors ->
                ColorApplier.applyColors(drag_hint, colors)
                ColorApplier.applyTint(8, drag_hint, colors.textColor)
            }

        // The banner starts transparent and fades to 0.3 alpha while the hint may be shown;
        // cleanup fades it back in.
        notification.alpha = 0f
        ViewFades.fadeTo(notification, 0.3f)

        val dragHint = BottomSheetDragHint(bottom_sheet)

        drag_hint.setText(R.string.drag_tutorial_hint)
        drag_hint.alpha = 0f

        // Turns the processing header's listener into a stream; disposing the stream clears the
        // listener.
        val processingStates = Observable.create<Int> { emitter ->
            processing_header.stateListener = { state -> emitter.onNext(state) }

            emitter.setDisposable(Disposables.fromAction {
                processing_header.stateListener = null
            })
        }

        // Posted with a 500 ms delay and removed whenever the hint should not appear.
        val showHint = Runnable {
            ViewFades.animateVisibility(drag_hint, true)
        }
        // Created on the main thread in onStart, so the posted runnable runs on the main looper.
        val handler = Handler()

        // Nothing happens until the sheet has been laid out once and both an order status and a
        // processing header state have arrived. Each new combination restarts the sheet-state
        // stream. takeUntil emits the EXPANDED state and then completes, while takeWhile completes
        // without emitting once the order is FINISHED; either completion sets the shown flag.
        disposeOnStop += Observables
            .combineLatest(
                bottom_sheet.layoutChanges().take(1),
                viewModel.orderData
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { it.order.data?.orderStatus ?: OrderStatus.PROCESSING }
                    .distinctUntilChanged(),
                processingStates
            )
            .switchMap { (_, status, processingState) ->
                bottomSheetBehavior
                    .stateChanges
                    .map { sheetState -> Triple(sheetState, status, processingState) }
            }
            .takeUntil { (sheetState, _, _) -> sheetState == BottomSheetBehavior.STATE_EXPANDED }
            .takeWhile { (_, status, _) -> status != OrderStatus.FINISHED }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally also runs when onStop disposes the stream, so the hint and pending
                // runnable never outlive the started state.
                dragHint.stop()
                handler.removeCallbacks(showHint)
                ViewFades.animateVisibility(drag_hint, false)
                ViewFades.animateVisibility(notification, true)
            }
            .subscribeBy(
                onError = {
                    viewDisposables += bottomSheetBehavior
                        .stateChanges
                        .filter { state -> state == BottomSheetBehavior.STATE_EXPANDED }
                        .firstElement()
                        .subscribe {
                            appPreferences.isActiveOrderShown = true
                        }
                },
                onComplete = {
                    appPreferences.isActiveOrderShown = true
                },
                onNext = { (sheetState, status, processingState) ->
                    when {
                        // The hint is hidden and cancelled whenever the sheet is not collapsed or
                        // the order is still PROCESSING.
                        sheetState != BottomSheetBehavior.STATE_COLLAPSED || status == OrderStatus.PROCESSING -> {
                            ViewFades.animateVisibility(drag_hint, false)
                            handler.removeCallbacks(showHint)
                            dragHint.stop()
                        }
                        // Any processing header state other than 2 restores the banner and cancels
                        // the hint; only state 2 with a collapsed sheet and an order past
                        // PROCESSING fades the banner, starts the drag animation and shows the
                        // hint after 500 ms.
                        processingState != 2 -> {
                            ViewFades.animateVisibility(notification, true)
                            handler.removeCallbacks(showHint)
                            dragHint.stop()
                        }
                        else -> {
                            ViewFades.fadeTo(notification, 0.3f)
                            handler.postDelayed(showHint, 500L)
                            dragHint.start()
                        }
                    }
                }
            )
    }

    /**
     * Sets the sheet peek height, the banner's bottom margin and the map's bottom inset from one
     * value. While EN_ROUTE the value is the options list's peek height; otherwise it is the
     * measured height of the pickup row, or of the address layout when that row is hidden.
     */
    private fun setupNotificationPosition(root: View) {
        val peekHeight = peekHeightChanges(peekingLayoutManager)
        // startWith(-1) lets combineLatest emit before the first layout; the subscriber clamps
        // that -1 to 0.
        val addressHeight = bottom_sheet.layoutChanges()
            .map {
                if (start_address.isVisible) {
                    getVisibleHeight(start_address, bottom_sheet)
                } else {
                    getVisibleHeight(address_layout, bottom_sheet)
                }
            }
            .startWith(-1)
            .distinctUntilChanged()

        // With no order the status defaults to PROCESSING, so the address height is used.
        val status = viewModel.orderData
            .map { it.order.data?.orderStatus ?: OrderStatus.PROCESSING }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())

        disposeOnStop += Observables
            .combineLatest(peekHeight, addressHeight, status) { peek, address, orderStatus ->
                if (orderStatus == OrderStatus.EN_ROUTE) peek else address
            }
            .subscribe { address ->
                val position = Math.max(0, address)

                bottomSheetBehavior.setPeekHeight(position)

                notification.layoutParams = (notification.layoutParams as ViewGroup.MarginLayoutParams)
                    .apply { bottomMargin = position }

                // For example, root height 2000, content height 1000 at top 800 and position 300
                // give a bottom inset of 2000 - 1800 + 300 = 500.
                val heightWithMargin = root.height - getVisibleHeight(content, root) + position
                mapInsetsRelay.accept(Inset(4, MapInsets(bottom = heightWithMargin)))
            }
    }

    /**
     * Option clicks and favorite-driver clicks go to the view model, which emits them back through
     * onOptionClicked and onEditFavoriteDriver where this fragment handles them.
     */
    private fun setupOrderOptions() {
        controller = OrderOptionsController(
            {},
            viewModel::onOptionClick,
            onAddFavoriteDriverClicked = viewModel::onFavoriteDriverClick
        )
        peekingLayoutManager = PaymentPeekingLinearLayoutManager(requireContext())

        order_options.layoutManager = peekingLayoutManager
        order_options.adapter = controller.adapter
        order_options.addItemDecoration(SpacingDecoration(requireContext(), Dimension.DpValue(16)))
    }

    /**
     * Sets up the sheet behavior and its animating callback, which fades the dots and separator
     * through ViewAlphaCallback; nothing else in this class feeds fullScreenRelay.
     */
    private fun setupBottomSheet() {
        bottomSheetBehavior = LockableBottomSheetBehavior.from(bottom_sheet)

        val alphaAdapter = ViewAlphaCallback(dots, separator)

        animator = ProductBottomSheetCallback(
            fullScreenRelay,
            bottom_sheet,
            header,
            true,
            card_actions,
            alphaAdapter
        )

        bottomSheetBehavior.addBottomSheetCallback(animator)

        // Every expansion adds a one-shot subscription that tracks the details view with the
        // current order; errors complete it silently.
        animator.stateListeners.add { state: Int ->
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                // Tracks the details view once per expansion, using the current order.
                disposeOnStop += viewModel.orderData
                    .firstElement()
                    .onErrorComplete()
                    .subscribe(ActiveDetailsShownTracker())
            }
        }

        // A status color of 0xFFFFFF is replaced by the secondary card background resource; any
        // other color is used as given.
        disposeOnDestroyView += fullScreenStatus().subscribe { status ->
            overlay.backgroundAlpha = status.backgroundAlpha
            overlay.colorBackground = (
                if (status.color == 0xFFFFFF) {
                    ContextCompat.getColor(requireContext(), R.color.background_card_secondary)
                } else {
                    status.color
                }
            )
        }
    }

    /**
     * Setup order matters: the view models are created before setupBottomSheet registers listeners
     * that read orderData, and before onStart subscribes to them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        driverInfoController.bind(view)

        // When no user data is available descriptions stay hidden.
        val user = userRepository.getUser().data
        showDescription = user?.isBusinessMember ?: false

        orderId = arguments?.getString("id") ?: ""

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderViewModel::class.java)
        // Walks up the parentFragment chain to its topmost fragment so HomeViewModel is shared at
        // that scope; the fragment must sit inside a parent fragment, since last() on an empty
        // sequence throws.
        val rootFragment = generateSequence(parentFragment) { it.parentFragment }.last()
        homeViewModel = ViewModelProviders.of(rootFragment, viewModelFactory).get(HomeViewModel::class.java)

        errorView = LoadingStateView(error_layout) {}

        setupOrderOptions()
        setupBottomSheet()

        // A missing label opens the dialog with an empty string.
        disposeOnDestroyView += viewModel.onEditFavoriteDriver()
            .subscribe { event ->
                showFavoriteDriverDialog(event.value ?: "")
            }

        // connectivity state
        disposeOnDestroyView += connection.connectionChanges()
            .toObservable()
            .subscribe { connected ->
                connectionRelay.accept(if (connected) ConnectionState.Connected else ConnectionState.Disconnected)
            }

        // Tracks only the first non-null order of this view.
        disposeOnDestroyView += viewModel.orderData
            .filter { it.order.data != null }
            .firstElement()
            .subscribe(DriveWithoutDestinationTracker())
    }

    /**
     * Subscriptions made here end in onStop. The overlay adapter is attached while started, the
     * order is reloaded, and option taps are throttled to one per 100 ms to drop double taps.
     */
    override fun onStart() {
        super.onStart()

        (requireActivity() as MapsActivity).overlayLayout.adapter = overlayAdapter
        setupNotificationPosition(requireView())

        viewModel.reload()

        disposeOnStop += viewModel.orderData
            .filter { it.order !is Resource.Empty }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { state ->
                renderOrderState(state)
            }

        disposeOnStop += viewModel.onOptionClicked()
            .throttleFirst(100L, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { handleOption(it) }

        disposeOnStop += viewModel.onShowDialog()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data: DialogData ->
                showDialog(data)
            }

        // Marker lists for the current status reach the map through overlayPointsSubject once the
        // map is ready.
        disposeOnStop += map
            .flatMapObservable { animateCabMarker(it) }
            .subscribe { overlayPointsSubject.onNext(it) }

        setupDragHint()

        // Skipped on the first start because lastStopTime is still 0. For example, a 7 s stop only
        // marks a reload as required, while a 12 s stop also jumps the route animation to the
        // current position.
        if (lastStopTime > 0L) {
            val duration = SystemClock.elapsedRealtime() - lastStopTime

            if (duration > TimeUnit.SECONDS.toMillis(10L)) {
                routeAnimator?.jumpToCurrent()
            }

            if (duration > TimeUnit.SECONDS.toMillis(5L)) {
                val loadingViewModel = ViewModelProviders
                    .of(requireActivity(), viewModelFactory)
                    .get(LoadingViewModel::class.java)

                loadingViewModel.setReloadRequired(true)
            }
        }
    }

    /**
     * Detaches the overlay adapter and records the stop time for the gap checks in onStart.
     */
    override fun onStop() {
        super.onStop()
        (requireActivity() as MapsActivity).overlayLayout.adapter = null
        lastStopTime = SystemClock.elapsedRealtime()
    }

    /**
     * The pickup marker lives on the map, outside this view, so it is removed here explicitly.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cabMarker?.remove()
    }

    /**
     * Consumes back only to collapse an expanded sheet; any other state lets the host handle it.
     */
    override fun onBackPressed(): Boolean {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }

        return false
    }

    /**
     * Only the two end offsets are replayed; any state other than EXPANDED is restored as
     * collapsed with offset 0.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // restore the sheet animation state when the view is recreated
        val offset = if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
            1f
        else 0f

        animator.onSlide(bottom_sheet, offset)
    }

    override fun fullScreenStatus(): Observable<FullScreenStatus> = fullScreenRelay

    /**
     * distinctUntilChanged keeps the map from reapplying settings when consecutive renders produce
     * equal values.
     */
    override fun mapUiSettings(): Observable<MapUiSettings> = mapUiSettingsRelay.distinctUntilChanged()

    override fun overlayVisibility(): Observable<Boolean> = overlayVisibleRelay

    /**
     * Both subjects start with empty lists, so this emits at once; for example, no base points and
     * one pickup marker give a list with just that marker.
     */
    override fun mapElements(): Observable<List<MapElement>> =
        Observables.combineLatest(mapPointsSubject, overlayPointsSubject) { points, overlayPoints ->
            points + overlayPoints
        }

    /**
     * overlay_root is null when the view is gone, in which case nothing changes; the other
     * paddings are kept.
     */
    override fun onTopInsetChanged(top: Int) {
        overlay_root?.apply {
            setPadding(paddingLeft, top, paddingRight, paddingBottom)
        }
    }

    /**
     * On success the order is removed from the home model and the finish event is sent. A failure
     * shows the generic error.
     */
    override fun onCancelRequested(cancelId: String, selectedReason: SelectedStornoReason) {
        // The cancel option id is sent as the value id and the chosen reason as its value.
        val update = OrderUpdate(
            listOf(Value(cancelId, selectedReason, null)),
            SelectedStornoReason::class.java
        )
        apiService.submitCancellation(orderId, update)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                homeViewModel.removeOrder(orderId)
                homeViewModel.events.accept(MapsEvent.OrderFinished())
            }, { Timber.e(it); context?.let(ActivityObservables::showGenericError) })
    }

    override fun layoutId() = R.layout.fragment_active_order

    /**
     * The two request codes keep the cost-center and payment picker results apart.
     */
    companion object Factory {
        private const val SELECT_COST_CENTER_REQUEST_CODE = 1533
        private const val PAYMENT_METHOD_CODE = 1532

        /**
         * Stores the order id under "id", the key onViewCreated reads, reusing an existing
         * arguments bundle when there is one.
         */
        fun create(orderId: String): Fragment {
            val fragment = ActiveOrderFragment()

            (fragment.arguments ?: Bundle().also {
                fragment.arguments = it
            }).putString("id", orderId)

            return fragment
        }
    }
}
