/*
 * Runs a step-by-step taxi order over a map and ties its pieces together. StepHandler swaps the
 * step fragments; the order data lives in a shared OrderViewModel, and the fragment reacts to that
 * data's streams. Each trip and step emission updates the map overlay adapter and, while the
 * fragment is started, the camera. Editing the start or destination opens selection activities,
 * and their results are written back into the view model. Sending goes through OrderUseCase or the
 * confirmation activity, and the outcome becomes dialogs or navigation events. onViewCreated must
 * create viewModel and stepHandler before any other member that reads them runs.
 */
package eu.syrelio.features.maps.order

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.client.taxibackend.RetrofitException
import eu.syrelio.api.client.taxibackend.toBackendError
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionStation
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.OrderStatus
import eu.syrelio.api.model.order.ProductCondition
import eu.syrelio.api.model.order.UserStatus
import eu.syrelio.api.model.signup.UserBasicData
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.brandingconfig.BrandingData
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.customviews.dialogs.ActivityObservables
import eu.syrelio.customviews.dialogs.AlertDialogs
import eu.syrelio.tools.rx.logEvents
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.login.signin.RegisterSignInActivity
import eu.syrelio.features.main.map.showPreOrderSuccess
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.map.geo.MapZoomLevel
import eu.syrelio.features.maps.BackListener
import eu.syrelio.features.maps.BottomInsetFragmentListener
import eu.syrelio.features.maps.ConditionsNotSatisfiedException
import eu.syrelio.features.maps.FragmentTypeListener
import eu.syrelio.features.maps.FullScreen
import eu.syrelio.features.maps.FullScreenStatus
import eu.syrelio.features.maps.LocationSearchStatus
import eu.syrelio.features.maps.MapCallbacks
import eu.syrelio.features.maps.MapEvent
import eu.syrelio.features.maps.MapEventViewModel
import eu.syrelio.features.maps.MapNavigationViewModel
import eu.syrelio.features.maps.MapsActivity
import eu.syrelio.features.maps.OrderUseCase
import eu.syrelio.features.maps.OverlayListener
import eu.syrelio.features.maps.PhoneNumberNotVerifiedException
import eu.syrelio.features.maps.VisibilityMode
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.back.BackPressHandler
import eu.syrelio.features.maps.camera.CameraTarget
import eu.syrelio.features.maps.insets.Inset
import eu.syrelio.features.maps.insets.InsetHelper
import eu.syrelio.features.maps.order.OrderStep.FinalStep
import eu.syrelio.features.maps.order.OrderStep.Popped
import eu.syrelio.features.maps.order.OrderStep.StartStep
import eu.syrelio.features.maps.order.adapter.OrderMapAdapter
import eu.syrelio.features.order.confirmation.OrderConfirmationActivity
import eu.syrelio.features.profile.confirmphonenumber.ConfirmPhoneNumberActivity
import eu.syrelio.features.route.Route
import eu.syrelio.features.stationselection.StationSelectionActivity
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.data.user.UserRepository
import eu.syrelio.resource.Resource
import eu.syrelio.resource.dataOnly
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposables
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import kotlinx.android.synthetic.main.fragment_order.*
import timber.log.Timber

class OrderFragment : OrderPartFragment(), MapCallbacks, BackPressHandler {

    companion object Factory {

        /**
         * Each new instance gets a random order id in its arguments. orderId() reads that id back,
         * so it stays the same for the life of this fragment. The uri may be null, which starts an
         * order without a deep link.
         */
        fun newInstance(uri: Uri?): Fragment = OrderFragment().apply {
            val args = arguments ?: Bundle().also { arguments = it }
            args.putParcelable("uri", uri)
            args.putString("order_id", UUID.randomUUID().toString())
        }
    }

    /**
     * Taken from the host fragment's ViewModel store, not this fragment's, so its order data is
     * shared at that scope.
     */
    lateinit var viewModel: OrderViewModel

    /**
     * Created in onViewCreated. onBackPressed, shouldShowMapControls and onStart all read it, so
     * calling them before that point throws UninitializedPropertyAccessException.
     */
    private lateinit var stepHandler: StepHandler

    /**
     * Set as the activity overlay layout's adapter between onStart and onStop. Its start and
     * destination click listeners are replaced on every trip/step emission so that they capture
     * the latest trip.
     */
    lateinit var orderMapAdapter: OrderMapAdapter

    /**
     * Copied from the branding's isQuickOrder. When it is true, the start location is resolved
     * automatically and sendOrder goes to the confirmation screen instead of sending directly.
     */
    private var brandingEnabled: Boolean = false

    lateinit var overlayListener: OverlayListener

    lateinit var orderUseCase: OrderUseCase

    lateinit var userId: String

    lateinit var userRepository: UserRepository

    lateinit var geoCoder: GeoCodingService

    /**
     * Keeps the steps and order data across the registration round trip; restoreSharedOrder reads
     * them back.
     */
    lateinit var shareOrderHolder: ShareOrderHolder

    /**
     * A fresh resolver is taken with get() each time observeStartLocation runs.
     */
    lateinit var startLocationResolver: Provider<OrderFragmentLocationResolver>

    override fun getLayoutResId(): Int = R.layout.fragment_order

    override fun onPeekHeightChanged(peekHeight: Int) {}

    // Its steps pad themselves below the menu (MapBaseFragment); padding them here too would double
    // it and move the start step's pin away from the map's centre.
    override fun setContentTopPadding(topPaddingFinal: Int) = Unit

    /** The current step handles the back press first; else the order goes back one step. */
    override fun onBackPressed() =
        (childFragmentManager.findFragmentById(R.id.order_step) as? BackListener)?.onBackPressed() == true || stepHandler.back()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(findHostFragment(), factory).get(OrderViewModel::class.java)
        // blockingFirst blocks the calling (main) thread until the branding source emits its first
        // value.
        val branding = BrandingConfig.getInstance().branding().blockingFirst()
        brandingEnabled = branding.isQuickOrder
        val fragmentManager = childFragmentManager
        // The handler calls back into showFinalSteps, onStepPopped and sendOrder, so it must exist
        // before any stream below can move a step.
        stepHandler = StepHandler(fragmentManager, viewModel, brandingEnabled, ::showFinalSteps, ::onStepPopped, ::sendOrder)
        if (brandingEnabled) {
            observeStartLocation(branding)
            // Turns location following off on the activity-scoped map event model while the
            // quick-order start is resolved.
            ViewModelProviders.of(requireActivity(), factory).get(MapEventViewModel::class.java).setFollowingLocation(false)
            val defaultMapRequest = DefaultStartLocationHandler(branding, ::loadDefaultStartLocation)
            // Every start address state is passed to the handler, which was given
            // loadDefaultStartLocation to call.
            viewModel.startAddressState.subscribe { defaultMapRequest(it) }.addTo(disposeOnDestroyView)
        }
        // stepHandler.clear runs when the disposables() container is disposed.
        disposables().add(Disposables.fromAction { stepHandler.clear() })
        // applyUri initializes the steps, so it has to run after stepHandler is built and before
        // the step streams are read.
        applyUri(arguments?.getParcelable<Uri>("uri"))
        val insetFragmentListener = BottomInsetFragmentListener()
        // combineLatest emits only once both the nested_content insets and the child fragment
        // insets have produced a value. After that, it emits again whenever either one changes.
        val insetsObservable = Observable.combineLatest(
            InsetHelper.observeInsets(6, nested_content),
            insetFragmentListener.insets.map(InsetsMapper),
            InsetsCombiner()
        )

        insetsObservable.subscribe { insets -> insetsRelay().accept(insets) }.addTo(disposables())
        // Passing true makes nested child fragments report too, not only direct children.
        childFragmentManager.registerFragmentLifecycleCallbacks(insetFragmentListener, true)

        viewModel.onNextStepSelected.subscribe { isUserAction -> stepHandler.moveToNextStep(isUserAction) }.addTo(disposables())
        viewModel.onPreOrderClicked.subscribe { stepHandler.moveToPreOrder() }.addTo(disposables())
        val tripSteps = Observables.combineLatest(viewModel.trip, stepHandler.currentStep)
        tripSteps.logEvents("TripAdapter")
        val disposable = tripSteps
            .subscribe { (trip, step) ->
                orderMapAdapter.setOnStartClickListener {
                    if (trip.start is Waypoint.StationPoint) {
                        Analytics.track("ORDER", "START_STATION_CLICKED", null) {}
                        val icons = viewModel.productState.value?.data?.mapIcons
                        // This needs the product to offer an option with id "A-HST" that is an
                        // OptionStation. Otherwise first throws NoSuchElementException, or the
                        // cast fails.
                        val station = viewModel.productState.value?.data?.allOptions?.first { it.id == "A-HST" } as OptionStation
                        val position = (trip.start as Waypoint.StationPoint).address?.toGeoPoint()
                        val intent = StationSelectionActivity.createIntent(
                            requireContext(),
                            icons,
                            station,
                            position!!,
                            trip.start.address,
                            trip.destination.address,
                            viewModel.productState.value!!.data!!.id
                        )
                        // The chosen station comes back through onActivityResult under 49592 and
                        // is stored as "A-HST".
                        startActivityForResult(intent, 49592)
                    } else {
                        Analytics.track("ORDER", "START_ADDRESS_CLICKED", null) {}
                        // The last flag is true here and false for the destination click. Both
                        // results come back under 49591, which rewrites both the start and the
                        // destination.
                        val intent = AddressSelectionActivity.newEditIntentWithDefaults(requireContext(), OrderLocation.Editable(trip.start.address), OrderLocation.Editable(trip.destination.address), true)
                        startActivityForResult(intent, 49591)
                    }
                }
                orderMapAdapter.setOnDestinationClickListener {
                    if (trip.destination is Waypoint.StationPoint) {
                        Analytics.track("ORDER", "DESTINATION_STATION_CLICKED", null) {}
                        val icons = viewModel.productState.value?.data?.mapIcons
                        // The same precondition applies as for the start, with the option id
                        // "Z-HST".
                        val station = viewModel.productState.value?.data?.allOptions?.first { it.id == "Z-HST" } as OptionStation
                        val position = (trip.destination as Waypoint.StationPoint).address?.toGeoPoint()
                        val intent = StationSelectionActivity.createIntent(
                            requireContext(),
                            icons,
                            station,
                            position!!,
                            trip.start.address,
                            trip.destination.address,
                            viewModel.productState.value!!.data!!.id
                        )
                        startActivityForResult(intent, 49593)
                    } else {
                        Analytics.track("ORDER", "DESTINATION_ADDRESS_CLICKED", null) {}
                        val intent = AddressSelectionActivity.newEditIntentWithDefaults(requireContext(), OrderLocation.Editable(trip.start.address), OrderLocation.Editable(trip.destination.address), false)
                        startActivityForResult(intent, 49591)
                    }
                }
                // On the start step the overlay gets OrderState.EMPTY instead of the trip.
                orderMapAdapter.setTrip(if (step is StartStep) OrderState.EMPTY else trip)
            }
        disposable.addTo(disposables())
        // A start address request re-applies the trip's start and returns to the start step.
        viewModel.startAddressRequests.subscribe { setStartFromTrip() }.addTo(disposeOnDestroyView)
        observeNestedFragmentAlpha()
        // Runs after the step handler exists, because restoring replays the saved steps into it.
        restoreSharedOrder()
        // Only emissions that carry data reach the step handler.
        viewModel.productState.dataOnly().subscribe(stepHandler::updateProduct).addTo(disposeOnDestroyView)
    }

    /**
     * Controls show on the start step, and on the final step only for quick-order branding. For
     * example, a FinalStep with isQuickOrder false maps to false. concatMap subscribes to the step
     * stream for one branding value at a time, so a later branding value waits until that step
     * stream completes.
     */
    override fun shouldShowMapControls(): Observable<Boolean> = BrandingConfig.getInstance()
        .branding()
        .concatMap { data ->
            val preOrder = data.isQuickOrder
            val stream: Observable<OrderStep> = stepHandler.currentStep
            stream.map(PreOrderStepFilter(preOrder))
        }

    private class PreOrderStepFilter(
        private val showPreOrder: Boolean
    ) : Function<OrderStep, Boolean> {

        override fun apply(it: OrderStep) =
            it is StartStep || showPreOrder && it is FinalStep
    }

    /**
     * The start is geocoded from the branding's default location and stored as "A-ADR".
     * onErrorComplete turns a geocoding failure into completion without a value, so on failure the
     * start address is left as it was.
     */
    private fun loadDefaultStartLocation() {
        val position = BrandingConfig.getInstance().settings.defaultLocation.let { GeoPoint(it.latitude, it.longitude) }
        Timber.d("Move to default location!")
        geoCoder.reverseGeocode(position).onErrorComplete()
            .subscribe { viewModel.setAddress("A-ADR", OptionValueAddress("A-ADR", it)) }
            .addTo(disposeOnDestroyView)
    }

    private fun observeStartLocation(data: BrandingData) {
        val locationResolver: OrderFragmentLocationResolver = startLocationResolver.get()
        val activity: MapsActivity = requireActivity() as MapsActivity
        // replay(1).refCount() makes the status and address subscribers below share one upstream
        // subscription. A late subscriber gets the latest result replayed.
        val locationResultStream = locationResolver.getStartLocation(data, activity).replay(1).refCount()

        // A later status replaces a Searching that is still held back.
        val holdBack = DelayedRetryMapper(locationResultStream)
        // switchMap drops a held-back status as soon as the next result arrives. Example: Pending
        // at 0 s and a result at 2 s give only Done at 2 s. A Pending lasting 6 s gives Searching
        // at 5 s, then Done at 6 s.
        val mapEvents = locationResultStream.map(LocationResultToMode)
            .switchMap { mode -> Observable.wrap(holdBack.apply(mode)).map { mode } }

        mapEvents.subscribe(locationStatusRelay()::accept, Timber::e).addTo(disposables())
        // Every result, including Pending, writes its address into "A-ADR".
        locationResultStream.subscribe(
            { viewModel.setAddress("A-ADR", OptionValueAddress("A-ADR", it.address)) },
            Timber::e
        ).addTo(disposables())
    }

    private object LocationResultToMode : Function<StartLocationResult, LocationSearchStatus> {
        /**
         * Only Pending counts as searching; every other result type maps to Done.
         */
        override fun apply(it: StartLocationResult) =
            if (it is StartLocationResult.Pending) LocationSearchStatus.Searching else LocationSearchStatus.Done
    }

    // Holds back the searching status for five seconds, or until the location stream has completed.
    private class DelayedRetryMapper(
        private val observable: Observable<StartLocationResult>
    ) : Function<LocationSearchStatus, ObservableSource<Long>> {

        /**
         * take(1) keeps whichever comes first: the 5-second timer, or the 0L emitted once the
         * location stream completes. Subscribing to the shared stream here joins its existing
         * upstream subscription while that subscription is connected. Any status other than
         * Searching passes on at once.
         */
        override fun apply(it: LocationSearchStatus): ObservableSource<Long> = if (it is LocationSearchStatus.Searching) {
            Observable.timer(5, TimeUnit.SECONDS)
                .mergeWith(observable.ignoreElements().andThen(Observable.just(0L)))
                .take(1)
        } else {
            Observable.just(0L)
        }
    }

    /**
     * Does nothing when no order is held. Otherwise the view model gets the order data first, then
     * the step handler rebuilds the saved steps for that trip.
     */
    private fun restoreSharedOrder() {
        shareOrderHolder.sharedOrder?.let {
            val (steps, orderData, canInvite) = it
            viewModel.restore(orderData)
            stepHandler.restore(orderData.trip, steps, canInvite)
        }
    }

    /**
     * Writes the current trip's start back into "A-ADR" and then moves the steps back to the start
     * step.
     */
    private fun setStartFromTrip() {
        val trip = viewModel.currentTrip
        viewModel.setAddress("A-ADR", OptionValueAddress("A-ADR", trip.start.address))
        stepHandler.backToStart()
    }

    /**
     * Popping the final step discards the whole order and restarts the steps without a deep link.
     * Popping a Popped step removes only the option it carries. Any other step changes nothing
     * here.
     */
    private fun onStepPopped(step: OrderStep) {
        when (step) {
            is FinalStep -> {
                viewModel.clearOrder()
                resetSteps()
            }
            is Popped -> {
                viewModel.removeOption(step.option)
            }
            else ->
                Unit
        }
    }

    private fun resetSteps() {
        stepHandler.reset()
        // A null uri makes applyUri initialize the steps with validation on and no pending
        // deep-link address.
        applyUri(null)
    }

    /**
     * The draft has to be present, because of the !! on the state value and on its data. With an
     * "A-TERMIN" option or quick-order branding, the confirmation screen opens instead. Otherwise
     * the use case runs only when forceCheck is true; with false, nothing happens.
     */
    private fun sendOrder(forceCheck: Boolean) {
        val draft = viewModel.orderDataState.value!!.data!!
        if (!draft.options.containsKey("A-TERMIN") && !brandingEnabled) {
            if (forceCheck) {
                // draft.product must be set, because of the !! here.
                val data = OrderUseCase.Data(draft.product!!, draft.options)
                // Errors become Resource.Failure so the stream never ends in onError. The sending
                // flag is set on subscribe and cleared on success, error or disposal.
                val resultStream = orderUseCase(data)
                    .onErrorReturn(ErrorToResult)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { viewModel.sendingStepRelay.accept(true) }
                    .doFinally { viewModel.sendingStepRelay.accept(false) }
                resultStream.subscribe {
                    // Error types not listed below get a generic error message.
                    when (it) {
                        is Resource.Success -> handleOrderStatus(it.data as Order)

                        is Resource.Failure -> when (val error = it.error) {
                            is PhoneNumberNotVerifiedException -> showProductConditionDialog(error.condition)
                            is ConditionsNotSatisfiedException -> openRegistration(error.conditions)
                            is RetrofitException -> {
                                // A RetrofitException without a backend error body falls back to
                                // the generic message.
                                val backendError = error.toBackendError()
                                if (backendError != null) {
                                    AlertDialogs.showBackendError(requireContext(), backendError)
                                } else {
                                    ActivityObservables.showGenericError(requireContext())
                                }
                            }
                            else -> ActivityObservables.showGenericError(requireContext())
                        }
                    }
                }.addTo(disposeOnDestroyView)
            }
        } else {
            showFinalSteps()
        }
    }

    /**
     * Tracks child fragments that are FullScreen.Content and merges their full-screen statuses
     * into the alpha of nested_content's background. mutate() keeps the change from touching other
     * views that share the same drawable. For example, a progress of 0.5 sets an alpha of 127,
     * because toInt truncates 127.5.
     */
    private fun observeNestedFragmentAlpha() {
        val fragment = FragmentTypeListener(FullScreen.Content::class.java)
        childFragmentManager.registerFragmentLifecycleCallbacks(fragment, true)
        fragment.fragments.map(ListToObservables)
            .switchMap(MergeObservablesFunction)
            .subscribe {
                nested_content.background.mutate().alpha = (it.progress * 255).toInt()
            }
            .addTo(disposeOnDestroyView)
    }

    private object ListToObservables : Function<List<FullScreen.Content>, List<Observable<FullScreenStatus>>> {
        override fun apply(it: List<FullScreen.Content>) = it.map { content -> content.fullScreenStatus }
    }

    /**
     * With an empty list, merge completes at once, so defaultIfEmpty emits NONE and the background
     * alpha becomes 0.
     */
    private object MergeObservablesFunction : Function<List<Observable<FullScreenStatus>>, ObservableSource<out FullScreenStatus>> {
        override fun apply(it: List<Observable<FullScreenStatus>>) =
            Observable.merge(it).defaultIfEmpty(FullScreenStatus.NONE)
    }

    /**
     * Saves the current steps and order data together with the invite flag. When the state holds
     * no data, nothing is saved and the result is null.
     */
    private fun shareOrder(canInvite: Boolean) =
        viewModel.orderDataState.value!!.data?.let { orderData ->
            shareOrderHolder.save(stepHandler.steps, orderData, canInvite)
        }

    private fun showFinalSteps() {
        val context = requireContext()
        // The confirmation result arrives under 48511 in onActivityResult.
        OrderConfirmationActivity.newIntent(context, userId, orderId()).let { startActivityForResult(it, 48511) }
    }

    private fun handleOrderStatus(output: Order) {
        // Only PRE_ORDERED leads to the pre-order screen; every other status opens the order
        // details.
        if (output.orderStatus == OrderStatus.PRE_ORDERED)
            showPreOrder(output.id)
        else
            showOrderDetails(output.id)
    }

    private fun showPreOrder(string: String) {
        resetSteps()
        // Walks up parentFragment links to the topmost ancestor. If this fragment has no parent,
        // the sequence is empty and last() throws.
        val rootFragment = generateSequence(parentFragment) { it.parentFragment }.last()
        val fragment = ViewModelProviders.of(rootFragment, factory).get(MapNavigationViewModel::class.java)
        val contentView = requireActivity().findViewById<View>(android.R.id.content)
        // The steps are reset before the success overlay is shown on the activity's content view.
        // The order is then cleared before the PreOrder event is sent.
        showPreOrderSuccess(contentView as ViewGroup)
        viewModel.clearOrder()
        fragment.events.accept(MapEvent.PreOrder(orderId = string))
    }

    /**
     * Uses the same root lookup as showPreOrder. It clears the order and hides the bottom sheet,
     * but leaves the steps as they are.
     */
    private fun showOrderDetails(id: String) {
        val rootFragment = generateSequence(parentFragment) { it.parentFragment }.last()
        val fragment = ViewModelProviders.of(rootFragment, factory).get(MapNavigationViewModel::class.java)
        viewModel.clearOrder()
        fragment.hideBottomSheet()
        fragment.events.accept(MapEvent.OrderDetails(id))
    }

    private fun showProductChangedDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.product_info_changed_notification_title)
            .setMessage(R.string.product_info_changed_notification_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
        // This runs right after show() returns, not when OK is pressed, because the button has no
        // listener.
        setStartFromTrip()
    }

    private fun showProductConditionDialog(condition: ProductCondition) {
        // Pressing the dialog button opens the complete-profile screen only for COMPLETE_PROFILE.
        // Every other required status opens phone number confirmation.
        val onDismissAction = DialogInterface.OnClickListener { _, _ ->
            val intent = if (condition.requiredStatus == UserStatus.COMPLETE_PROFILE) {
                RegisterSignInActivity.createCompleteUserDataIntent(requireContext())
            } else {
                ConfirmPhoneNumberActivity.createIntent(requireContext())
            }
            startActivity(intent)
        }
        ActivityObservables.showMessage(activity, "", condition.text, onDismissAction)
    }

    private fun openRegistration(state: UserStatus) {
        // The draft is saved before leaving so that the 3146 result can restore it.
        shareOrder(false)
        // Without a current user, the name and email fields are filled with null.
        val user = userRepository.userState.value
        val userData = UserBasicData().apply {
            setFirstName(user?.firstName)
            setLastName(user?.lastName)
            setEmail(user?.email)
            setCondition(state)
        }
        startActivityForResult(RegisterSignInActivity.createUserDataIntent(requireContext(), userData), 3146)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, returnData: Intent?) {
        when (requestCode) {
            // registration; the order saved for it is given back also when this screen was kept
            3146 -> {
                // On RESULT_OK the current draft is saved again before the restore, so the restore
                // uses the latest data.
                if (resultCode == Activity.RESULT_OK) shareOrder(false)
                restoreSharedOrder()
            }
            // order confirmation
            48511 -> when (resultCode) {
                // Result 33 saves the draft with invites allowed. Results 35 and 36 need an
                // "order_id" extra, and the !! throws without it.
                33 -> shareOrder(true)
                34 -> showProductChangedDialog()
                35 -> showPreOrder(returnData?.getStringExtra("order_id")!!)
                36 -> showOrderDetails(returnData?.getStringExtra("order_id")!!)
                else -> Unit
            }
            // address selection
            49591 -> if (resultCode == Activity.RESULT_OK) {
                // Both ends are rewritten from the same result; a missing extra sets that option
                // to a null address.
                setStartFromIntent(returnData)
                setDestinationFromIntent(returnData)
                ViewModelProviders.of(requireActivity(), factory).get(MapEventViewModel::class.java).setFollowingLocation(false)
            }
            // start station selection
            49592 -> if (resultCode == Activity.RESULT_OK) {
                setStationResultFromIntent(returnData, "A-HST")
                ViewModelProviders.of(requireActivity(), factory).get(MapEventViewModel::class.java).setFollowingLocation(false)
            }
            // destination station selection
            49593 -> if (resultCode == Activity.RESULT_OK) {
                setStationResultFromIntent(returnData, "Z-HST")
                ViewModelProviders.of(requireActivity(), factory).get(MapEventViewModel::class.java).setFollowingLocation(false)
            }
            else -> super.onActivityResult(requestCode, resultCode, returnData)
        }
    }

    private fun applyUri(uri: Uri?) {
        viewModel.handleDeepLink(uri, ActivityCompat.getReferrer(requireActivity()))
        // validate is true when there is no uri, or when the uri produced a deep-link target. It
        // is false only for a uri without a target. For example, applyUri(null) gives true.
        val validate = uri?.let { viewModel.deepLinkTarget != null } ?: true
        stepHandler.initialize(validate)
        if (uri != null) {
            if (viewModel.deepLinkTarget != null) applyPendingAddress()
        }
    }

    /**
     * Builds an address that carries only the target's coordinates, applies it, and advances one
     * step as a non-user move. Returns whether a target was present.
     */
    private fun applyPendingAddress(): Boolean {
        viewModel.deepLinkTarget?.let {
            val geoPoint = it.first

            val address = Address.empty().copy(latitude = geoPoint.latitude, longitude = geoPoint.longitude)
            viewModel.applyDeepLinkAddress(address, it.second)
            stepHandler.moveToNextStep(false)
            return true
        }
        return false
    }

    private fun setAddressFromIntent(intent: Intent?, extraKey: String, optionKey: String) {
        // The nullable cast turns a missing extra into a null address instead of an exception.
        val address = intent?.getSerializableExtra(extraKey) as Address?
        viewModel.setAddress(optionKey, OptionValueAddress(optionKey, address))
    }

    private fun setStartFromIntent(intent: Intent?) {
        setAddressFromIntent(intent, "start", "A-ADR")
    }

    private fun setDestinationFromIntent(intent: Intent?) {
        setAddressFromIntent(intent, "destination", "Z-ADR")
    }

    private fun setStationResultFromIntent(intent: Intent?, key: String) {
        // A station takes precedence. Without one, the "address" extra must be present, because
        // the non-null cast throws otherwise.
        val station = intent!!.getSerializableExtra("station") as Station?
        val address = if (station != null) Address(station) else intent.getSerializableExtra("address") as Address

        viewModel.setStation(OptionValueAddress(key, address))
    }

    /**
     * Relies on the arguments set by newInstance; a fragment created without them throws here.
     */
    fun orderId(): String = arguments!!.getString("order_id")!!

    override fun onStart() {
        super.onStart()
        val overlayLayout = (requireActivity() as MapsActivity).overlayLayout()
        overlayLayout.adapter = orderMapAdapter
        // switchMap drops the previous camera stream on every trip or step change. On the start
        // step, a map the user has moved gets no target, while an untouched map gets the default
        // target. Other steps follow createCameraUpdates.
        Observables.combineLatest(viewModel.trip, stepHandler.currentStep)
            .switchMap { (order, step) ->
                val addresses = listOf(order.start, order.destination)
                    .filterIsInstance<Waypoint.AddressPoint>()
                    .mapNotNull { it.address }
                when (step) {
                    is StartStep -> when {
                        step.isMapMovedByUser -> Observable.never<CameraTarget>()
                        else -> Observable.just<CameraTarget>(CameraTarget.Default.create())
                    }
                    else -> createCameraUpdates(order)
                }.map(PairWithTargets(addresses))
            }
            .distinctUntilChanged()
            .scan(LatestAddressCombiner)
            .subscribe { (target, _) ->
                (requireActivity() as MapsActivity).moveCamera(target)
            }
            .addTo(disposeOnStop)

        overlayListener.status
            .subscribe {
                with(disable_map_overlay) {
                    setVisible(it.isVisible)
                    // The overlay blocks touches only for VISIBLE_BLOCKING; other visible modes
                    // show it without blocking.
                    blocking = it == VisibilityMode.VISIBLE_BLOCKING
                }
            }
            .addTo(disposeOnStop)
    }

    override fun onStop() {
        super.onStop()
        val overlayLayout = (requireActivity() as MapsActivity).overlayLayout()
        // Detaches the adapter that onStart attached, so the overlay no longer holds this
        // fragment's adapter.
        overlayLayout.adapter = null
    }

    /**
     * Merges the two MapInsets with combine and wraps the result with the same 30 that
     * InsetsMapper uses.
     */
    class InsetsCombiner : BiFunction<Inset, Inset, Inset> {
        override fun apply(bottomInset: Inset, listInset: Inset) =
            Inset(30, bottomInset.insets.combine(listInset.insets))
    }

    private object InsetsMapper : Function<MapInsets, Inset> {
        override fun apply(it: MapInsets) = Inset(30, it)
    }

    /**
     * Attaches the addresses of the trip that produced the target, so the scan can compare them.
     */
    class PairWithTargets(private val list: List<Address>) : Function<CameraTarget, Pair<CameraTarget, List<Address>>> {
        override fun apply(it: CameraTarget) = Pair(it, list)
    }

    // Animates the camera when the shown addresses changed since the previous target.
    private object LatestAddressCombiner : BiFunction<Pair<CameraTarget, List<Address>>, Pair<CameraTarget, List<Address>>, Pair<CameraTarget, List<Address>>> {
        /**
         * t1 is the previous accumulated pair and t2 the new one. Example: previous [A], new [A,
         * B] and a Positioned target give the animated target. Equal lists, an empty list or any
         * other target pass t2 through unchanged.
         */
        override fun apply(t1: Pair<CameraTarget, List<Address>>, t2: Pair<CameraTarget, List<Address>>): Pair<CameraTarget, List<Address>> {
            val previousAddresses = t1.second
            val target = t2.first
            val addresses = t2.second
            return if (addresses.isNotEmpty() && target is CameraTarget.Positioned && previousAddresses != addresses) {
                Pair(target.animated(), addresses)
            } else {
                t2
            }
        }
    }

    private object RouteToCameraUpdate : Function<MapCameraUpdate, CameraTarget> {
        /**
         * Only these two update types are expected; any other one throws and ends the camera
         * stream with an error.
         */
        override fun apply(it: MapCameraUpdate): CameraTarget = when (it) {
            is MapCameraUpdate.AddressStateUpdate -> CameraTarget.Single(it.position, it.zoom)
            is MapCameraUpdate.MapBoundsUpdate -> CameraTarget.Bounds(it.bounds, it.padding)
            else -> throw Exception()
        }
    }

    /**
     * defer reads the points when the stream is subscribed. Empty point lists are dropped.
     * distinctUntilChanged stops repeated route emissions from moving the camera again. Example: a
     * known start alone gives a Single target at zoom 16; once the destination or the route
     * arrives, the target becomes Bounds.
     */
    private fun createCameraUpdates(
        state: OrderState
    ): Observable<CameraTarget> = Observable.defer(AddressPointsCallable(state.start.address, state))
        .filter(NonEmptyListPredicate)
        .map(::buildMapUpdate)
        .distinctUntilChanged()
        .map(RouteToCameraUpdate)

    /**
     * Wraps any failure as Resource.Failure so that the send stream reaches its subscriber instead
     * of onError.
     */
    private object ErrorToResult : Function<Throwable, Resource<Order>> {
        override fun apply(it: Throwable): Resource<Order> = Resource.Failure(it)
    }

    /**
     * After NonEmptyListPredicate, any list here has at least one point, so every other size means
     * two or more points and leads to bounds. The padding is 32 dp in pixels, for example 64 px at
     * a density of 2.0.
     */
    private fun buildMapUpdate(geoPoints: List<GeoPoint>): MapCameraUpdate = if (geoPoints.size == 1)
        MapCameraUpdate.AddressStateUpdate(
            geoPoints.first(),
            MapZoomLevel.DefaultZoom(16.0f)
        ) else
        MapCameraUpdate.MapBoundsUpdate(
            MapBounds.from(geoPoints),
            padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, resources.displayMetrics).toInt()
        )

    private class RouteStationsMapper(private val endPoints: List<GeoPoint>) : Function<Route, List<GeoPoint>> {
        // The route's own points come first, followed by the start and destination points.
        override fun apply(it: Route) = it.points + endPoints
    }

    private object NonEmptyListPredicate : Predicate<List<GeoPoint>> {
        override fun test(it: List<GeoPoint>) = it.isNotEmpty()
    }

    // Emits the start and destination points first, then adds the route points once the route is known.
    private class AddressPointsCallable(private val address: Address?, private val state: OrderState) : Callable<ObservableSource<out List<GeoPoint>>> {
        /**
         * The ends are emitted first through startWith. A route that emits nothing leaves only the
         * ends, and a route that does emit gives a second list that also covers the route's
         * points.
         */
        override fun call(): ObservableSource<out List<GeoPoint>> {
            val geoPoints = listOfNotNull(
                address?.toGeoPoint(),
                state.destination.address?.toGeoPoint()
            )
            return state.route
                .map(RouteStationsMapper(geoPoints))
                .toObservable()
                .startWith(geoPoints)
        }
    }
}
