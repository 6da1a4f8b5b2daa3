/*
 * Shows the product-selection bottom sheet of the order flow: a product picker sits in the peek
 * area, and the sheet expands to show the chosen product's options. The screen reads products, the
 * draft, trip info and colors from the OrderViewModel it shares with the parent order fragment. It
 * writes back the product selection and option values, some of which come back from activities
 * started for a result. Layout changes of the peek, the state layouts, the options list and the
 * phone-only card are combined into a sheet peek height and a bottom map inset; these go out
 * through insetsRelay and are saved in the instance state. View subscriptions end with the view,
 * while cab and vehicle tracking runs from onStart until stop, and progressRelay carries the
 * sheet's FullScreenStatus to the host and the options controller.
 */
package eu.syrelio.features.maps.order.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding3.view.layoutChanges
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay
import eu.syrelio.BuildConfig
import eu.syrelio.R
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.business.CostCenterSelection
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionAddress
import eu.syrelio.api.model.order.OptionCostCenter
import eu.syrelio.api.model.order.OptionDate
import eu.syrelio.api.model.order.OptionHelp
import eu.syrelio.api.model.order.OptionInfoBox
import eu.syrelio.api.model.order.OptionPayment
import eu.syrelio.api.model.order.OptionStation
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OptionValueCostCenter
import eu.syrelio.api.model.order.OptionValueLocalDateTime
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.OrderMode
import eu.syrelio.api.model.order.Product
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.theme.ColorApplier
import eu.syrelio.common.LoadingStateView
import eu.syrelio.common.PeekingLinearLayoutManager
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.extensions.AdapterDelegate
import eu.syrelio.common.extensions.disposableDelegate
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.common.network.InternetConnection
import eu.syrelio.common.peekHeightChanges
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.business.CostCenterSelectionActivity
import eu.syrelio.features.business.SelectedCostCenter
import eu.syrelio.features.main.order.dialogs.NumberOption
import eu.syrelio.features.main.order.dialogs.SelectNumberDialog
import eu.syrelio.features.map.MapElement
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.maps.BackListener
import eu.syrelio.features.maps.FullScreenStatus
import eu.syrelio.features.maps.LoadingViewModel
import eu.syrelio.features.maps.MapUiHandler
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.back.BackPressHandler
import eu.syrelio.features.maps.order.OrderDraft
import eu.syrelio.features.maps.order.OrderItem
import eu.syrelio.features.maps.order.OrderPartFragment
import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.features.maps.order.OrderLocation
import eu.syrelio.features.maps.order.Waypoint
import eu.syrelio.features.maps.order.datetime.showDateTimePicker
import eu.syrelio.features.maps.order.target.CabPresenter
import eu.syrelio.features.maps.insets.Inset as MapPadding
import eu.syrelio.features.menu.help.HelpActivity
import eu.syrelio.features.payment.methodselection.PaymentMethodSelectionActivity
import eu.syrelio.features.stationselection.StationSelectionActivity
import eu.syrelio.forms.Dimension.Dp
import eu.syrelio.resource.Resource
import eu.syrelio.resource.mapData
import eu.syrelio.text.Text
import eu.syrelio.text.showText
import eu.syrelio.tools.rx.logEvents
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import kotlinx.android.synthetic.main.map_fragment_product_picker.*
import timber.log.Timber
import javax.inject.Inject

/**
 * Bundle keys for the last computed peek height and bottom map inset, so both can be reapplied
 * after recreation before any new layout pass emits.
 */
private const val KEY_PEEK_HEIGHT = "arg_peek_height"
private const val KEY_CARD_HEIGHT = "arg_card_height"

/**
 * Request codes matched in onActivityResult; the cost-center code goes through resultOf instead.
 */
private const val REQUEST_COST_CENTER = 2144
private const val REQUEST_PAYMENT_CHANGE = 13411
private const val REQUEST_ADDRESS = 32195
private const val REQUEST_STATION = 32196

/**
 * Handles back presses by collapsing an expanded sheet, exposes map elements and full-screen
 * status as an order item, and takes top-inset changes from the map UI.
 */
class ProductPickerFragment: OrderPartFragment(), BackPressHandler, OrderItem, BackListener, MapUiHandler.Listener {

	/**
	 * Latest values from the layout streams; 0 means nothing has been computed yet, so nothing is
	 * applied when the view is created.
	 */
	private var peekHeight = 0
	private var cardHeight = 0
	/**
	 * Starts from the branding's alwaysShowOptions flag and is only used to choose between the two
	 * continue-button labels.
	 */
	private var dragIndicatorInitialised: Boolean = false
	/**
	 * Set to null in onDestroyView, so later calls such as scrollOptionsToTop or onBackPressed
	 * find no sheet and do nothing.
	 */
	private var bottomSheet: LockableBottomSheetBehavior<LinearLayout>? = null

	@Inject
	lateinit var tutorialHelper: TutorialHelper

	@Inject
	lateinit var cabPresenter: CabPresenter

	@Inject
	lateinit var internetConnection: InternetConnection

	@Inject
	lateinit var mapper: ProductMapper

	lateinit var viewModel: OrderViewModel

	private var saveDefaults: Disposable by disposableDelegate()

	private var loadingStepSubscription: Disposable by disposableDelegate()

	/**
	 * Created again in each onViewCreated and completed in onDestroyView; it passes the sheet's
	 * expansion progress to the options controller.
	 */
	private lateinit var progressSubject: BehaviorSubject<Float>
	private var controller: ProductOptionsController by AdapterDelegate()

	/**
	 * Id of the payment option whose selection activity is open; set in openPaymentSelection and
	 * cleared on every REQUEST_PAYMENT_CHANGE result, so a result that arrives without it stores
	 * nothing.
	 */
	private var pendingPaymentId: String? = null

	/**
	 * Behavior relays replay their last value, so a host that subscribes late still gets the
	 * current markers and sheet status.
	 */
	private val mapElementsRelay: Relay<List<MapElement>> = BehaviorRelay.create()
	private val progressRelay: BehaviorRelay<FullScreenStatus> = BehaviorRelay.create()

	private var productBottomSheetCallback: ProductBottomSheetCallback? = null

	private var progressState: LoadingStateView? = null

	override fun layoutId(): Int {
		return R.layout.map_fragment_product_picker
	}

	override fun mapElements(): Observable<List<MapElement>> {
		return mapElementsRelay
	}

	override fun fullScreenStatus(): Observable<FullScreenStatus> {
		return progressRelay
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		outState.putInt(KEY_PEEK_HEIGHT, peekHeight)
		outState.putInt(KEY_CARD_HEIGHT, cardHeight)
	}

	/**
	 * Reports the restored sheet state to the callback: an expanded sheet is reported as slide
	 * offset 1 and any other state as 0, so the views the callback drives match without a drag.
	 * Nothing happens before the sheet behavior exists.
	 */
	override fun onViewStateRestored(savedInstanceState: Bundle?) {
		super.onViewStateRestored(savedInstanceState)

		val bottomSheet = bottomSheet ?: return
		val offset = if (bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) 1.0f else 0.0f
		productBottomSheetCallback?.onSlide(bottom_sheet, offset)
		productBottomSheetCallback?.updateState(bottomSheet.state)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The branding value is force-unwrapped, so BrandingConfig must already hold one when the
		// view is created.
		val brandingData = BrandingConfig.instance().branding().value!!
		dragIndicatorInitialised = brandingData.alwaysShowOptions

		progressSubject = BehaviorSubject.create()
		// Scoped to the parent order fragment, so every order part works on one shared
		// OrderViewModel and draft.
		viewModel = ViewModelProviders.of(parentOrderFragment(), viewModelFactory).get(OrderViewModel::class.java)

		// The reload button in the error layout asks the view model to load again.
		progressState =
			LoadingStateView(error_layout) {
				it.findViewById<View>(R.id.action_reload).setOnClickListener { viewModel.reload() }
			}

		val divider = ProductDividerDecoration(requireContext(), Dp(16))
		// The controller's callbacks send list events back to the view model. Changed options
		// become option values, and a null result from toOptionValue is dropped. Clicks and clears
		// go through the adapters. Save-defaults stores the draft and shows a toast on success.
		// Payment rows open the payment selection.
		controller = ProductOptionsController(
			{
				val value = it.toOptionValue()
				if (value != null) {
					viewModel.setOptionValue(value.id, value)
				}
			},
			OptionClickedAdapter(viewModel),
			ClearSelectionAdapter(viewModel),
			{
				saveDefaults = viewModel.saveAsDefaultCompletable()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe({
						Analytics.track("ORDER", "ORDER_DEFAULTS_SAVED", null) { }
						Toast.makeText(requireContext(), R.string.message_saved_successful, Toast.LENGTH_SHORT).show()
					}, Timber::e)
			},
			{ option: OptionPayment, selectionId: String ->
				openPaymentSelection(option, selectionId)
			},
			DividerExceptionsAdapter(divider),
			progressSubject
		)

		// Forward the full screen progress to the options controller
		progressRelay
				.subscribe { progressSubject.onNext(it.progress) }
				.apply { disposeOnDestroyView += this }

		// This layout manager provides peekHeightChanges, the height the options take up in the
		// collapsed sheet.
		val layoutManager = PeekingLinearLayoutManager(requireContext())
		product_options.layoutManager = layoutManager
		product_options.adapter = controller.adapter
		product_options.addItemDecoration(divider)

		val behavior = LockableBottomSheetBehavior.from(bottom_sheet)
		bottomSheet = behavior
		// The sheet cannot be hidden, so a downward swipe stops at the collapsed peek.
		behavior!!.isHideable = false
		setupBottomSheet()

		// The options count toward the peek only while the list is shown. startWith(false) gives
		// combineLatest an early value, so the options add 0 until the sheet first lays out.
		val optionsPeekHeight = layoutManager.peekHeightChanges()
		val optionsShown = bottom_sheet.layoutChanges()
				.map { product_options.isShown }
				.startWith(false)
		val optionsHeight = Observables.combineLatest(optionsPeekHeight, optionsShown) { height, isShown ->
			if (isShown) height else 0
		}

		// Each layout emits the view's height when it is visible and -1 otherwise. The filter
		// drops -1, so a view that becomes hidden leaves the last height in place instead of
		// reporting 0.
		val headerFooterHeight = peek.layoutChanges()
				.map { if (peek.visibility == View.VISIBLE) peek.height else -1 }
				.mergeWith(state_layouts.layoutChanges().map { if (state_layouts.visibility == View.VISIBLE) state_layouts.height else -1 })
				.filter { it >= 0 }
		headerFooterHeight.logEvents("PeekHeight")

		// Sum of header or footer height and options height; for example, a 120 px peek with 200
		// px of options gives a sheet offset of 320.
		val sheetOffset = Observables.combineLatest(headerFooterHeight, optionsHeight)
				.distinctUntilChanged()
				.map { it.first + it.second }

		// Saved values are applied at once, so the map padding keeps its size after recreation
		// until the streams produce new numbers.
		if (savedInstanceState != null) {
			peekHeight = savedInstanceState.getInt(KEY_PEEK_HEIGHT, 0)
			cardHeight = savedInstanceState.getInt(KEY_CARD_HEIGHT, 0)
		}
		if (peekHeight > 0) {
			behavior.peekHeight = peekHeight
			insetsRelay().accept(MapPadding(4, MapInsets(bottom = cardHeight)))
		}

		// Starts at -1 so the subscriber ignores the phone-only card until it has been measured.
		val callOnlyCardHeight = callOnlyCard.layoutChanges().map { callOnlyCard.height }.startWith(-1)

		// Only track the sheet height while it is not fully expanded
		val productSelectionHeight = progressRelay
				.map { it.progress < 1f }
				.switchMap { if (it) sheetOffset else Observable.empty() }

		// While the phone-only card is measured and not GONE, the map inset runs from the card's
		// top to the view's bottom, and the sheet's peek height is left unchanged. For example, a
		// view 2000 px high with a 300 px card ending at 1900 gives an inset of 2000 - 1900 + 300
		// = 400.
		Observables.combineLatest(callOnlyCardHeight, productSelectionHeight)
				.distinctUntilChanged()
				.subscribe { (callOnlyHeight, height) ->
					if (callOnlyHeight >= 0 && callOnlyCard.visibility != View.GONE) {
						val bottom = view.height - callOnlyCard.bottom + callOnlyHeight
						insetsRelay().accept(MapPadding(4, MapInsets(bottom = bottom)))
						return@subscribe
					}
					peekHeight = height
					behavior.peekHeight = height
					// The inset adds the part of productSelection above overlay's bottom to the
					// peek; for example, a height of 900, an overlay bottom of 600 and a peek of
					// 320 give 620.
					cardHeight = productSelection.height - overlay.bottom + height
					insetsRelay().accept(MapPadding(4, MapInsets(bottom = cardHeight)))
				}
				.apply { disposeOnDestroyView += this }

		// Picking a product changes the view model's selection; tapping the product that is
		// already selected expands the sheet instead.
		product_picker.selectionChangedListener = { id: String -> viewModel.selectProduct(id) }
		product_picker.productReSelectedListener = { behavior.state = BottomSheetBehavior.STATE_EXPANDED }

		// The product list keeps the resource state of the whole products value, and the selected
		// id comes along with it.
		viewModel.products()
				.subscribe {
					updateProducts(it.withData(it.data?.products), it.data?.selectedId)
				}
				.apply { disposeOnDestroyView += this }

		viewModel.tripInfo
				.subscribe { product_picker.tripInfo = it }
				.apply { disposeOnDestroyView += this }

		action_pre_order.setOnClickListener {
			// The analytics category is the selected product's id, or null when there is none.
			val category = viewModel.selectedProduct().value?.data?.id
			Analytics.track("ORDER", "PREORDER_CLICKED", category) { }
			viewModel.preOrder()
		}

		// Options and help headers are mapped from the draft by ProductMapper and shown with the
		// current colors. Each new pair also scrolls a collapsed list back to the top.
		Observables.combineLatest(viewModel.draft.mapData { mapper.map(it) }, viewModel.colors())
				.subscribe { (options, colors) ->
					controller.colors = colors
					controller.helpHeaders = options.withData(options.data?.helpHeaders)
					controller.options = options.withData(options.data?.options)
					scrollOptionsToTop()
				}
				.apply { disposeOnDestroyView += this }

		viewModel.tripInfo
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe {
					// The city is the start address's locality, or null when the start has no
					// address.
					controller.currentCity = it.start.address?.locality
				}
				.apply { disposeOnDestroyView += this }

		viewModel.colors()
				.subscribe {
					ColorApplier.applyBackground(card_actions, it.background)
					ColorApplier.applyButtonColor(action_continue, it.primary)
					ColorApplier.applyImageButtonColor(action_pre_order, it.primary)
					product_picker.applyTint(it)
				}
				.apply { disposeOnDestroyView += this }

		// Draft states that carry no data are skipped, so the header and buttons keep showing the
		// last real draft.
		viewModel.draft
				.filter { it.data != null }
				.map { it.data!! }
				.subscribe { updateDraft(it) }
				.apply { disposeOnDestroyView += this }

		viewModel.optionClicks()
				.subscribe { onOptionClicked(it) }
				.apply { disposeOnDestroyView += this }

		statusTextRelay.accept(Text.Resource(R.string.pick_product_header))

		// Must run after the behavior is set up, because the tutorial follows the sheet's state
		// changes.
		bindTutorial(behavior)
	}

	/**
	 * Only date, cost-center and help options react to a click here; other option types are
	 * ignored. The date picker takes the colors synchronously from colors() and is filled in with
	 * the current value when that value is a date-time.
	 */
	fun onOptionClicked(data: Pair<ProductOption<*>, OptionValue>) {
		val (option, value) = data
		if (option is OptionDate) {
			val colors = viewModel.colors().blockingFirst()
			val time = value as? OptionValueLocalDateTime
			showDateTimePicker(requireContext(), colors, option, time) { viewModel.setOptionValue(it.id, it) }
		} else if (option is OptionCostCenter) {
			showCostCenterSelection(option, value as? OptionValueCostCenter)
		} else if (option is OptionHelp) {
			startActivity(HelpActivity.newIntentForFilter(requireContext(), option.filter))
		}
	}

	/**
	 * Rebuilds the header from the draft's product: its first payment option, the string value
	 * stored under that option's id, its first "Infobox" option, and its additional info and
	 * background image. It then sets the sheet's drag lock and the action buttons.
	 */
	private fun updateDraft(draft: OrderDraft) {
		val product = draft.product
		val paymentOption = product?.options?.firstOrNull { it is OptionPayment } as OptionPayment?
		val paymentSelection = paymentOption?.id?.let { draft.values[it] as OptionValueString? }
		val infoOption = product?.options?.firstOrNull { it.type == "Infobox" } as OptionInfoBox?
		controller.header =
				PaymentInfoData(
						paymentOption,
						paymentSelection,
						infoOption,
						product?.additionalInfo,
						product?.backgroundImage
				)

		scrollOptionsToTop()

		// A null product also counts as hidden: dragging is turned off, and the indicator turns
		// invisible but keeps its space.
		val orderMode = product?.mode
		val isHidden = orderMode != OrderMode.AVAILABLE
		bottomSheet?.setDragEnabled(!isHidden)
		drag_indicator.visibility =
				if (isHidden)
					View.INVISIBLE
				else
					View.VISIBLE

		// Continue and pre-order are enabled only for a product whose mode is in orderableModes.
		val buttonEnabled = product != null && product.mode in OrderMode.orderableModes()
		action_continue.isEnabled = buttonEnabled
		action_pre_order.isEnabled = buttonEnabled

		// With no product, the continue button only shows a prompt with no click action, and
		// pre-order is removed.
		if (product == null) {
			action_continue.setText(R.string.products_choose_product)
			action_continue.setOnClickListener(null)
			action_pre_order.visibility = View.GONE

			return
		}

		// True only from the branch where the product can be ordered right now and no mandatory
		// choice is still missing.
		val visible = setupProductSelection(product, draft)

		// Pre-order is shown only in that case, and only when the product has a non-mandatory
		// option with id "A-TERMIN".
		action_pre_order
				.visibility =
				if (visible && product.options.any { it.id == "A-TERMIN" && !it.isMandatory }) View.VISIBLE else View.GONE
	}

	/**
	 * Prepares the views to the product, either for product selection, order by phone or not
	 * available.
	 * @return true, when it is possible to order/preorder, otherwise false
	 */
	private fun setupProductSelection(product: Product, draft: OrderDraft): Boolean {
		val category = product.id
		when (product.mode) {
			// Phone orders replace the selection card with the phone-only card; continue opens a
			// dialog that lists the product's phone numbers.
			OrderMode.PHONE_ORDER -> {
				productSelection.visibility = View.GONE
				callOnlyCard.visibility = View.VISIBLE
				callOnlyView.product = product
				action_continue.text = getString(R.string.products_action_order_by_phone)
				action_continue.setOnClickListener {
					Analytics.track("ORDER", "ORDER_CLICKED", category) { }
					val phones = product.phoneData.map { NumberOption(it.title, it.number) }
					SelectNumberDialog.newInstance(Text.Resource(R.string.order_button_phone_only), phones, NumberSelectedListener)
							.show(childFragmentManager, "dialog_phone_numbers")
				}
				return false
			}
			// For information and not-available modes, the picker and the options are hidden and a
			// message field takes their place.
			OrderMode.INFORMATION, OrderMode.NOT_AVAILABLE -> {
				productSelection.visibility = View.VISIBLE
				callOnlyCard.visibility = View.GONE

				// For this one application id the message is a fixed resource with clickable
				// links, centered and without drawables. Other builds show the product's info-box
				// text, or a default string, as the hint of an empty field.
				if (BuildConfig.APPLICATION_ID == "com.example.taxi.berlin") {
					action_continue.text = getString(R.string.product_info_action_no_service_taxi_eu)
					error_info_message.movementMethod = LinkMovementMethod.getInstance()
					error_info_message.text = getText(R.string.product_info_no_service_taxi_eu)
					error_info_message.hint = null
					error_info_message.gravity = Gravity.CENTER
					error_info_message.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
				} else {
					action_continue.text = getString(R.string.product_info_action_no_service)
					val infoBoxOption = product.options.firstOrNull { it is OptionInfoBox } as? OptionInfoBox
					val messageText = infoBoxOption?.getText() ?: getString(R.string.product_info_no_service)
					error_info_message.text = null
					error_info_message.hint = messageText
				}

				product_picker.visibility = View.GONE
				product_options.visibility = View.GONE
				error_info_message.visibility = View.VISIBLE
				return false
			}
			else -> {
				productSelection.visibility = View.VISIBLE
				callOnlyCard.visibility = View.GONE

				product_picker.visibility = View.VISIBLE
				product_options.visibility = View.VISIBLE
				error_info_message.visibility = View.GONE

				// A mandatory "Z-ADR" option with no address makes continue open address
				// selection, filled in with the current start and destination; REQUEST_ADDRESS
				// handles the result.
				val destinationOption = product.options?.firstOrNull { it.id == "Z-ADR" } as OptionAddress?
				if (destinationOption != null && destinationOption.isMandatory
						&& (draft.values[destinationOption.id] as? OptionValueAddress)?.value == null) {
					action_continue.text = getString(R.string.products_choose_destination)
					action_continue.setOnClickListener {
						val trip = viewModel.currentTripInfo()
						startActivityForResult(AddressSelectionActivity.newEditIntentWithDefaults(requireContext(), OrderLocation.Editable(trip.start.address), OrderLocation.Editable(trip.destination.address), false, false), REQUEST_ADDRESS)
					}

					return false
				}

				// Checked only after the destination address. Station selection centers on the
				// destination station and falls back to the start when the start is a
				// StationPoint.
				val stationOption = product.options?.firstOrNull { it.id == "Z-HST" } as OptionStation?
				if (stationOption != null && stationOption.isMandatory
						&& (draft.values[stationOption.id] as? OptionValueAddress)?.value == null) {
					action_continue.text = getString(R.string.products_choose_destination)
					action_continue.setOnClickListener {
						val trip = viewModel.currentTripInfo()
						val selection = trip.destination as? Waypoint.StationPoint
						startActivityForResult(StationSelectionActivity.createIntent(requireContext(),
								viewModel.selectedProduct().value?.data?.mapIcons,
								stationOption,
								selection?.address?.toGeoPoint()
										?: (trip.start as? Waypoint.StationPoint)?.address?.toGeoPoint(),
								trip.start.address,
								selection?.address,
								product.id), REQUEST_STATION)
					}
					return false
				}

				// The "order" label is used only when every option is an OptionAddress and
				// dragIndicatorInitialised is false. For example, options with only start and
				// destination addresses give the order label, and adding a payment option switches
				// to the choose label.
				action_continue
				.setText(
						if (!product.options.any { it !is OptionAddress } && !dragIndicatorInitialised)
                            getString(R.string.products_order_product_with_name, product.title)
                        else
                            getString(R.string.products_choose_product_with_name, product.title)

                )
				// Continue hands the finished selection to the view model's order flow.
				action_continue.setOnClickListener {
					Analytics.track("ORDER", "ORDER_CLICKED", category) { }
					viewModel.continueOrder()
				}

				// This subscription replaces the previous one each time this branch runs and is held
				// until the view is destroyed.
				loadingStepSubscription = viewModel.loadingStep()
				        .observeOn(AndroidSchedulers.mainThread())
				        .subscribe {
					        action_continue.loading = it
					    }

				return true
			}
		}
	}

	/**
	 * Scrolls the options back to the top while the sheet is collapsed.
	 */
	private fun scrollOptionsToTop() {
		// Posting delays the scroll until after the current layout pass; the ?. call skips it when
		// the list view no longer exists.
		val bottomSheet = bottomSheet
		if (bottomSheet != null && bottomSheet.state == BottomSheetBehavior.STATE_COLLAPSED) {
			Handler().post {
				product_options?.scrollToPosition(0)
			}
		}
	}

	/**
	 * Runs from onStart, and everything is disposed at stop. The cab target follows only real
	 * destination changes, and the closest cabs become vehicle markers. After a vehicle load error
	 * the stream waits for the next connection value: true subscribes again, and false passes the
	 * original error on, which ends the stream.
	 */
	private fun observeViewModel() {
		disposeOnStop += viewModel.tripInfo
				.map { it.destination }
				.distinctUntilChanged()
				.subscribe { cabPresenter.setTarget(it) }

		disposeOnStop += cabPresenter.monitorClosestCabs()
				.map { (_, cabs) -> VehicleMarkersMapper.apply(null to cabs) }
				.subscribe { mapElementsRelay.accept(it) }

		// Retry loading the vehicles once the connection state allows it
		disposeOnStop += viewModel.vehicles()
				.retryWhen { errors: Observable<Throwable> ->
					errors.flatMap { error ->
						internetConnection.connectionChanges().firstElement()
								.flatMap { connected: Boolean -> if (connected) Maybe.just(Unit) else Maybe.error<Unit>(error) }
								.toObservable()
					}
				}
				.subscribe { cabPresenter.showVehicles(it) }
	}

	/** The pulled-up sheet begins below the home's top bar. */
	override fun onTopInsetChanged(top: Int) {
		// Top padding follows the host's top inset, so the expanded sheet stays below the top bar.
		view?.apply { setPadding(paddingLeft, top, paddingRight, paddingBottom) }
	}

	/**
	 * Back is consumed only while the sheet is expanded, by collapsing it; otherwise it passes on.
	 */
	override fun onBackPressed(): Boolean {
		val bottomSheet = bottomSheet

		if (bottomSheet != null && bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
			bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
			return true
		}
		return false
	}

	/**
	 * A successful payment result stores the returned "id" extra as a string value for the pending
	 * option, and result code 5 makes the view model reload. Address and station results clear the
	 * loading flag and reset the order.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			REQUEST_PAYMENT_CHANGE -> {
				val paymentOptionId = pendingPaymentId
				if (resultCode == Activity.RESULT_OK && paymentOptionId != null) {
					Analytics.track("ORDER", "PAYMENT_METHOD_CHANGED", null) { }
					val selectedId = data?.getStringExtra("id")
					viewModel.setOptionValue(paymentOptionId, OptionValueString(paymentOptionId, "Payment", selectedId))
				} else if (resultCode == 5) {
					viewModel.reload()
				}

				// Cleared whatever the result, so a later result cannot reuse an old option id.
				pendingPaymentId = null
			}
			REQUEST_ADDRESS -> {
				if (resultCode == Activity.RESULT_OK) {
					// A missing extra stores a value holding a null address for that option.
					setAddressFromIntent(data, "start", "A-ADR")
					setAddressFromIntent(data, "destination", "Z-ADR")
					// LoadingViewModel is scoped to the activity, not to the parent fragment like
					// OrderViewModel.
					ViewModelProviders.of(requireActivity(), viewModelFactory).get(LoadingViewModel::class.java).setLoading(false)
					resetOrder()
				}
			}
			REQUEST_STATION -> {
				if (resultCode == Activity.RESULT_OK) {
					// A returned station takes precedence; otherwise the "address" extra is read
					// and stored as the "Z-HST" value through setStation.
					val station = data!!.getSerializableExtra("station") as Station?
					val address = if (station != null) {
						Address(station)
					} else {
						data.getSerializableExtra("address") as Address
					}
					viewModel.setStation(OptionValueAddress("Z-HST", address))

					ViewModelProviders.of(requireActivity(), viewModelFactory).get(LoadingViewModel::class.java).setLoading(false)
					resetOrder()
				}
			}
			else -> super.onActivityResult(requestCode, resultCode, data)
		}
	}

	private fun resetOrder() {
		viewModel.reset(false)
	}

	private fun setAddressFromIntent(data: Intent?, intentValue: String, optionId: String) {
		val address = data?.getSerializableExtra(intentValue) as Address?
		viewModel.setOptionValue(optionId, OptionValueAddress(optionId, address))
	}

	/**
	 * The current selection is passed as the list of methods whose id equals selectionId, which is
	 * empty if none matches.
	 */
	private fun openPaymentSelection(option: OptionPayment, selectionId: String) {
		pendingPaymentId = option.id
		val context = requireContext()
		val options = option.paymentMethodList
		val accounts = option.paymentMethodList.filter { it.id == selectionId }
		startActivityForResult(PaymentMethodSelectionActivity.createIntent(context, options, accounts, false),
				REQUEST_PAYMENT_CHANGE)
	}

	private fun updateProducts(products: Resource<List<Product>>, selected: String?) {
		// A null selection is passed to the picker as an empty string.
		product_picker.selectedId = selected ?: ""
		product_picker.products = products
		// The progress view shows for Loading and Empty, the content only for Success, and the
		// state layouts for every other state; the error view shows only for Failure.
		progress.visibility = if (products is Resource.Loading || products is Resource.Empty) View.VISIBLE else View.GONE

		val isSuccess = products is Resource.Success
		content.visibility = if (isSuccess) View.VISIBLE else View.GONE
		state_layouts.visibility = if (isSuccess) View.GONE else View.VISIBLE
		progressState?.showError(products is Resource.Failure)
		// While the products failed, the buttons over the sheet's foot give way to the error view and its retry.
		card_actions.visibility = if (products is Resource.Failure) View.INVISIBLE else View.VISIBLE
	}

	override fun onStart() {
		super.onStart()

		observeViewModel()
	}

	private fun showCostCenterSelection(option: OptionCostCenter, data: OptionValueCostCenter?) {
		// The result comes through resultOf and is held until the view is destroyed. A missing
		// "cost_center" extra sets the option to null.
		disposeOnDestroyView += resultOf(CostCenterSelectionActivity.createIntent(requireContext()), REQUEST_COST_CENTER)
				.subscribe { result ->
					if (result.resultCode == Activity.RESULT_OK) {
						val costCenter = result.data?.getParcelableExtra<SelectedCostCenter>("cost_center")
						val costCenterValue = costCenter?.let { OptionValueCostCenter(option.id, CostCenterSelection(costCenter.id, costCenter.costCenter)) }
						viewModel.setOptionValue(option.id, costCenterValue)
					}
				}
	}

	/**
	 * Drops the references tied to the view and completes progressSubject, which ends the
	 * controller's progress stream; the next onViewCreated makes a new subject.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		productBottomSheetCallback = null
		loadingStepSubscription.dispose()
		bottomSheet = null
		progressState = null
		progressSubject.onComplete()
	}

	/**
	 * The sheet's state stream starts only after the sheet's first layout and is combined with the
	 * tutorial steps for the selected product. Expanding the sheet tells the step onExpanded. The
	 * hint shows, after a delay, only while the sheet is collapsed and the step is not NONE.
	 * Disposal hides the step view and cancels a pending hint, and completion dismisses it.
	 */
	private fun bindTutorial(behavior: LockableBottomSheetBehavior<LinearLayout>) {
		viewModel.colors()
				.subscribe {
					drag_hint.applyColors(it)
				}
				.apply { disposeOnDestroyView += this }

		val stepHandler = TutorialHelperStep(bottom_sheet)

		disposeOnDestroyView += Observables.combineLatest(
			bottom_sheet.layoutChanges().take(1)
				.switchMap { behavior.stateChanges },
			tutorialHelper.steps(viewModel.selectedProduct())
		)
			.doOnDispose {
				stepHandler.hide()
				drag_hint.cancelPending()
			}
			.subscribeBy(
				onComplete = {
					drag_hint.dismiss()
				},
				onNext = { (state, step) ->
					if (state == BottomSheetBehavior.STATE_EXPANDED) {
						step.onExpanded()
					}
					if (state != BottomSheetBehavior.STATE_COLLAPSED || step == TutorialStep.NONE) {
						stepHandler.hide()
						drag_hint.dismiss()
					} else {
						drag_hint.setText(step.hint)

						stepHandler.show()
						drag_hint.showDelayed()
					}
				})
	}

	/**
	 * The callback publishes the sheet's full-screen status to progressRelay, and expanding the
	 * sheet smoothly scrolls the options to the top.
	 */
	private fun setupBottomSheet() {
		val callback = ProductBottomSheetCallback(progressRelay,
				bottom_sheet,
				peek,
				false,
				card_actions,
				onExpand = { product_options.smoothScrollToPosition(0) })
		productBottomSheetCallback = callback
		bottomSheet?.setBottomSheetCallback(callback)
	}
}
