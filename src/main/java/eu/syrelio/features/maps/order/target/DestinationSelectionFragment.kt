/*
 * Drives the destination step of an order on a map: a centre pin whose position is reverse
 * geocoded into the pickup, a list of recents and bookmarks, a skip button, nearby cabs and an
 * account picker. Camera positions flow through mapCenterPosition into the pickupAddress relay,
 * which feeds the pin view, the skip button state and waitForStartLocation. A destination chosen
 * by pin tap, search field, skip, bookmark or recent can end in applySelectedAddresses. It gets
 * there directly once a pickup address is known within a second, or through
 * AddressSelectionActivity and onActivityResult under request code 3145. applySelectedAddresses
 * writes the "A-ADR" and "Z-ADR" options into the shared OrderViewModel and then requests
 * products. Streams from onStart go into disposeOnStop and those from onViewCreated into
 * disposeOnDestroyView; onViewCreated runs before onStart, so the view models are set by then.
 */
package eu.syrelio.features.maps.order.target

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rxbinding3.view.layoutChanges
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.Relay

import eu.syrelio.R
import eu.syrelio.api.model.Bookmark
import eu.syrelio.api.model.VehicleData
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.OptionValueAddress
import eu.syrelio.api.model.order.OrderMode
import eu.syrelio.api.model.user.User
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.brandingconfig.BrandingData
import eu.syrelio.common.extensions.childInsets
import eu.syrelio.common.extensions.disposableDelegate
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.common.network.InternetConnection
import eu.syrelio.customviews.Divider
import eu.syrelio.customviews.imageview.CircleTaxiImageView
import eu.syrelio.data.user.UserRepository
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.greeting.GreetingHandler
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.GeoUtils
import eu.syrelio.features.map.MapElement
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.map.MapMarkerOptions
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.maps.LoadingViewModel
import eu.syrelio.features.maps.MapUiHandler
import eu.syrelio.features.maps.UserAccountAdapter
import eu.syrelio.features.maps.VehicleMarkers
import eu.syrelio.features.maps.Warning
import eu.syrelio.features.maps.address.AddressConverter
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.insets.Inset
import eu.syrelio.features.maps.insets.InsetHelper
import eu.syrelio.features.maps.order.DefaultPositionMover
import eu.syrelio.features.maps.order.LocationPresenter
import eu.syrelio.features.maps.order.OrderItem
import eu.syrelio.features.maps.order.OrderPartFragment
import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.features.maps.order.OrderLocation
import eu.syrelio.features.maps.order.callonly.CallOnlyView
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.resource.Resource
import eu.syrelio.resource.successData
import eu.syrelio.storage.locations.RecentLocation
import eu.syrelio.user.UserManager

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * A [Fragment] in which a user can select the destination address.
 */
class DestinationSelectionFragment : OrderPartFragment(), OrderItem, MapUiHandler.Listener {

    @Inject
    lateinit var greetingHandler: GreetingHandler

    @Inject
    lateinit var brandingData: BrandingData

    @Inject
    lateinit var geoCodingService: GeoCodingService

    @Inject
    lateinit var internetConnection: InternetConnection

    @Inject
    lateinit var userManager: UserManager

    @Inject
    lateinit var userRepository: UserRepository

    /**
     * Receives the pickup location and vehicle data from this fragment, and supplies the closest
     * cabs that are turned into map markers.
     */
    @Inject
    lateinit var cabPresenter: CabPresenter

    @Inject
    lateinit var locationPresenter: LocationPresenter

    private lateinit var orderViewModel: OrderViewModel
    private lateinit var homeViewModel: LoadingViewModel

    /**
     * The pending wait for a pickup address, started by a click. onDestroyView disposes it so that
     * a late result cannot start an activity or apply addresses once the view is gone.
     */
    private var pendingLocation: Disposable by disposableDelegate()
    /**
     * Latest pin state from mapCenterPosition. The default Pin with no address makes the pin view
     * start empty and makes waitForStartLocation keep waiting until a geocoded address arrives.
     * Because a BehaviorRelay replays its last value, a wait that starts after geocoding has
     * finished succeeds at once.
     */
    private val pickupAddress = BehaviorRelay.createDefault<AddressTarget>(AddressTarget.Pin(null, null))
    /**
     * Car markers built in observeCabsAndVehicles. As a BehaviorRelay, it hands each new
     * mapElements subscriber the latest list straight away.
     */
    private val addressResults: Relay<List<MapElement>> = BehaviorRelay.create()
    private var productResolutionDisposable: Disposable by disposableDelegate()

    override fun mapElements(): Observable<List<MapElement>> = addressResults

    override fun layoutId(): Int = at.austrosoft.t4me.MB_TCA_Amsterdam.R.layout.map_fragment_destination

    override fun onStateChanged(state: Int) {
    }

    /** The map's padding keeps below the top bar as well as above the overlay, so the pin and its card lie under neither. */
    override fun onTopInsetChanged(top: Int) = insetRelay.accept(Inset(6, insetRelay.value!!.insets.copy(top = top)))

    override fun onStart() {
        super.onStart()

        // Each time the step becomes visible, this clears the loading flag on the outermost
        // ancestor's LoadingViewModel.
        homeViewModel.setLoading(false)

        // Geocodes each idle camera position for the view model and the cab presenter, and drops
        // geocoding errors. scan keeps the earlier address while a new one lies within 0.1 of it.
        // A second idle just a little way off therefore yields the same kept object, which
        // distinctUntilChanged drops. The check is always against the last kept address, so many
        // small moves add up until they pass the limit.
        disposeOnStop += map
            .flatMapObservable { it.cameraIdlePosition }
            .flatMapMaybe { geoCodingService.reverseGeocode(it.point).onErrorComplete() }
            .observeOn(AndroidSchedulers.mainThread())
            .scan { previous, current -> if (GeoUtils.DistanceCalculator.distance(previous.toGeoPoint(), current.toGeoPoint()) < 0.1) previous else current }
            .distinctUntilChanged()
            .subscribe { address ->
                orderViewModel.setPickupAddress(address)
                cabPresenter.updatePickupLocation(address.toGeoPoint())
            }

        // Pushes pin states into pickupAddress. The relay outlives this subscription, so its last
        // state can still be read after onStop.
        disposeOnStop += map
            .flatMapObservable { mapCenterPosition(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pickupAddress)

        // The skip button is enabled only while the pin holds a geocoded address, which matches
        // the guard in its click listener.
        disposeOnStop += pickupAddress
            .subscribe { target ->
                requireView().findViewById<DestinationMarkerView>(R.id.destination_marker_view).address = target

                requireView().findViewById<TextView>(R.id.skip_target_address).isEnabled =
                    target is AddressTarget.Pin && target.address != null
            }

        disposeOnStop += map
            .flatMapObservable { it.mapInsets }
            .subscribe { requireView().findViewById<DestinationMarkerView>(R.id.destination_marker_view).mapInsets = it }

        observeCabsAndVehicles()
    }

    override fun onStop() {
        super.onStop()
        timber.log.Timber.d("onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs first, so the skip button layout chosen by the branding mode is attached before the
        // rest of the view is set up.
        setupSkipButton()

        // On each layout pass of the parent, childInsets recomputes where the pin view sits inside
        // its parent and hands the result to the pin view.
        disposeOnDestroyView += (view.parent as ViewGroup).layoutChanges()
            .subscribe {
                requireView().findViewById<DestinationMarkerView>(R.id.destination_marker_view).parentInsets = childInsets((view.parent as ViewGroup), requireView().findViewById(R.id.destination_marker_view))
            }

        // Tapping the pin opens address selection seeded with start. When a start is known, the
        // activity is asked to show its list for the start. Pickup selection is offered unless
        // skipButtonMode is "hidden".
        requireView().findViewById<DestinationMarkerView>(R.id.destination_marker_view)
            .onPinClickedListener = { start ->
                val showPickupSelection = brandingData.skipButtonMode != "hidden"
                val intent = AddressSelectionActivity.newStartIntent(requireContext(), start, showPickupSelection, showFavorites = true)
                if (start != null) {
                    intent.putExtra("show_list_for_start", true)
                }
                startActivityForResult(intent, 3145)
            }

        disposeOnDestroyView += userManager.accounts()
            .subscribe(AccountsConsumer(this))

        // Only Success resources get through, so data is taken as non-null. Loading and failure
        // states leave the current user header unchanged.
        disposeOnDestroyView += userRepository.data
            .filter { it is Resource.Success }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { resource ->
                val user = resource.data!!
                requireView().findViewById<CircleTaxiImageView>(R.id.current_user_icon).loadImage(user.pictureUrl)
                requireView().findViewById<TextView>(R.id.current_user_name).text = user.fullName
                requireView().findViewById<TextView>(R.id.current_user_mail).text = user.email
            }

        // Scoped to the parent order fragment, so every fragment that asks that same owner shares
        // this instance and the options set on it.
        orderViewModel = ViewModelProviders.of(parentOrderFragment(), viewModelFactory)[OrderViewModel::class.java]

        // Walks up parentFragment to the outermost ancestor and scopes LoadingViewModel there.
        // With no parent fragment the sequence is empty and last() throws NoSuchElementException,
        // so this fragment must be nested.
        homeViewModel = ViewModelProviders
            .of(generateSequence(parentFragment) { it.parentFragment }.last(), viewModelFactory)[LoadingViewModel::class.java]

        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
            requireView().findViewById<TextView>(R.id.pick_target_address),
            at.austrosoft.t4me.MB_TCA_Amsterdam.R.drawable.ic_menu_search, 0, 0, 0
        )

        requireView().findViewById<TextView>(R.id.pick_target_address).setOnClickListener {
            // Clicks while the fragment is not resumed are ignored, so no wait or activity starts
            // during a transition.
            if (!isResumed) return@setOnClickListener

            Analytics.track("DESTINATION_SELECTION", "ADDRESS_SELECTION_CLICKED")

            val showPickupSelection = brandingData.skipButtonMode != "hidden"

            // Waits up to one second for a geocoded pickup to seed the search. On a timeout or any
            // upstream error, the fallback intent opens with no start and with favourites shown.
            // The error handler then sees only failures raised while building that fallback.
            pendingLocation = waitForStartLocation()
                .map { AddressSelectionActivity.newStartIntent(requireContext(), it, showPickupSelection) }
                .onErrorReturn {
                    Analytics.track("DESTINATION_SELECTION", "ADDRESS_SELECTION_FALLBACK", null) {
                        // no-op
                    }

                    AddressSelectionActivity.newStartIntent(requireContext(), null, showPickupSelection, showFavorites = true)
                }
                .subscribe(
                    { startActivityForResult(it, 3145) },
                    { err -> FirebaseCrashlytics.getInstance().recordException(err) }
                )
        }

        requireView().findViewById<TextView>(R.id.skip_target_address).setOnClickListener {
            // Without a geocoded pickup, the click does nothing.
            val address = (pickupAddress.value as? AddressTarget.Pin)?.address ?: return@setOnClickListener

            Analytics.track("DESTINATION_SELECTION", "SKIP_DESTINATION_CLICKED")
            // No destination is passed, so when a pickup is known the order goes ahead with only a
            // start. The intent is used only if the wait fails.
            openAddressSelection(AddressSelectionActivity.newStartIntent(requireContext(), address, true))
        }

        val insetDecorator = InsetHelperDecorator(requireContext())

        // Taps on bookmarks and recents go through BookmarkAction and RecentAction to
        // openAddressSelection.
        val recentController = RecentController(BookmarkAction(this), RecentAction(this))

        with(requireView().findViewById<RecyclerView>(R.id.recents)) {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(insetDecorator)
            adapter = recentController.adapter
        }

        // The bottom map inset follows the top of the overlay inside this view. startWith emits
        // once before any layout change, and copy keeps the other sides, including the top set by
        // onTopInsetChanged.
        disposeOnDestroyView += requireView().findViewById<LinearLayout>(R.id.overlay).layoutChanges()
            .startWith(Unit)
            .map { InsetHelper.childTop(requireView().findViewById<LinearLayout>(R.id.overlay), view) }
            .subscribe { insetRelay.accept(Inset(6, insetRelay.value!!.insets.copy(bottom = it))) }

        // Recents come from this fragment's own RecentsViewModel, and each list replaces the
        // controller's current one.
        disposeOnDestroyView += ViewModelProviders.of(this, viewModelFactory)[RecentsViewModel::class.java].recents()
            .subscribe { recentController.recents = it }

        disposeOnDestroyView += locationPresenter.inaccurateLocation()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isInaccurate ->
                val warning = if (isInaccurate) Warning.InaccurateLocation else Warning.NoWarning
                warnings.accept(warning)
            }

        // Only the first product decides the layout, so a successful response needs at least one
        // product or first() throws. A phone-order product swaps the overlay for the call-only
        // card and hands the product to it; any other mode clears the card's product to null.
        disposeOnDestroyView += orderViewModel.productResponse()
            .successData()
            .subscribe { response ->
                val product = response.products.first()
                val isPhoneOrder = product.mode == OrderMode.PHONE_ORDER
                requireView().findViewById<LinearLayout>(R.id.callOnlyCard).visibility = if (isPhoneOrder) View.VISIBLE else View.GONE
                requireView().findViewById<LinearLayout>(R.id.overlay).visibility = if (isPhoneOrder) View.GONE else View.VISIBLE
                requireView().findViewById<CallOnlyView>(R.id.callOnlyView).product = if (isPhoneOrder) product else null
            }

        // DefaultPositionMover receives every product response, together with
        // moveToDefaultPosition as its callback.
        disposeOnDestroyView += orderViewModel
            .productResponse()
            .subscribe(DefaultPositionMover(BrandingConfig.getInstance().brandingData, ::moveToDefaultPosition))

        disposeOnDestroyView += greetingHandler
            .greeting()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { requireView().findViewById<TextView>(R.id.greeting).text = it }
    }

    /**
     * Applies the start and destination picked in the address selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Addresses are applied only for request 3145 with RESULT_OK and data. A cancelled
            // selection leaves the order as it was.
            requestCode != 3145 || resultCode != Activity.RESULT_OK || data == null -> Unit
            else -> handleAddressResult(data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a wait still running from a click, so its callbacks cannot reach the destroyed
        // view.
        pendingLocation.dispose()
    }

    private fun showCurrentLocation() {
        // Only asks the view model to request products.
        orderViewModel.requestProducts()
    }

    private fun moveToDefaultPosition() {
        val defaultLocation = BrandingConfig.getInstance().brandingData.defaultLocation
        // Centres the camera on the branding default location at its zoom. blockingGet waits until
        // the map is available.
        val geoPoint = defaultLocation.let { GeoPoint(it.latitude, it.longitude) }
        val cameraUpdate = MapCameraUpdate.AddressStateUpdate(geoPoint, defaultLocation.zoom)

        map.blockingGet().moveCamera(cameraUpdate)
    }

    /**
     * Shows the closest cabs on the map and passes the vehicle data on to the cab presenter.
     */
    private fun observeCabsAndVehicles() {
        // When there is an ETA, every marker is labelled with it on top of the default vehicle
        // style; otherwise all markers use the default style. Marker ids are "car" plus the
        // vehicle id, and each list replaces the previous one in addressResults.
        disposeOnStop += cabPresenter
            .monitorClosestCabs()
            .map {
                val (eta, cabs) = it

                val options = when {
                    eta != null -> MapMarkerOptions.Labeled(eta, VehicleMarkers.defaultOptions())
                    else -> VehicleMarkers.defaultOptions()
                }

                cabs.mapIndexed { i: Int, cab: VehicleData ->
                    MapMarker("car${cab.id}", GeoPoint(cab.latitude, cab.longitude), options)
                }
            }
            .subscribe { addressResults.accept(it) }

        // On an error, the current connection state is read once. When connected, the stream
        // resubscribes to vehicles; when offline, the error passes on and the stream ends.
        disposeOnStop += orderViewModel
            .vehicles()
            .retryWhen { errors ->
                errors.flatMap { error ->
                    internetConnection.connectionState()
                        .firstElement()
                        .flatMap { connected -> if (connected) Maybe.just(Unit) else Maybe.error<Unit>(error) }
                        .toObservable()
                }
            }
            .subscribe { cabPresenter.showVehicles(it) }
    }

    /**
     * Waits up to one second for a resolved pickup address.
     */
    private fun waitForStartLocation(): Single<Address> {
        // Rejects pins with no address, including the initial default. If geocoding has already
        // produced a Pin with an address, the relay replays it and the Single succeeds at once. If
        // the pin is still empty after 1 s, the timeout fails it with a TimeoutException.
        return pickupAddress
            .filter { it is AddressTarget.Pin && it.address != null }
            .firstOrError()
            .map { (it as AddressTarget.Pin).address!! }
            .timeout(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Configures the button that allows the user to skip the destination.
     */
    private fun setupSkipButton() {
        // Mode "branding" picks the branding layout, and any other value, "hidden" included, picks
        // the normal one. Only "normal" shows the divider, and only "hidden" hides the skip
        // button.
        val mode = brandingData.skipButtonMode
        val layout: Int = if (mode == "branding") {
            at.austrosoft.t4me.MB_TCA_Amsterdam.R.layout.view_skip_button_branding
        } else {
            at.austrosoft.t4me.MB_TCA_Amsterdam.R.layout.view_skip_button_normal
        }

        LayoutInflater.from(requireView().findViewById<LinearLayout>(R.id.content).context)
            .inflate(layout, requireView().findViewById<LinearLayout>(R.id.content), true)

        requireView().findViewById<Divider>(R.id.skip_target_address_divider).visibility =
            if (mode == "normal") View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.skip_target_address).visibility =
            if (mode != "hidden") View.VISIBLE else View.GONE

        // While the skip button is visible, the recents list drops its bottom padding.
        if (mode != "hidden") {
            with(requireView().findViewById<RecyclerView>(R.id.recents)) {
                setPadding(paddingLeft, paddingTop, paddingRight, 0)
            }
        }
    }

    /**
     * Turns camera movement into pin states. An idle position within 15/1000 of the last kept one
     * counts as unchanged, and switchMap drops the pending work for a position as soon as a newer
     * one arrives. For each position the stream emits an empty Pin, then the geocoded Pin, and
     * storing that Pin's address sets "A-ADR". After that it emits copies carrying each ETA. When
     * there is no address, or on an error, it emits AddressTargetLoading instead. The third Pin
     * argument is true when the position is not valid.
     */
    private fun mapCenterPosition(map: DisplayMap): Observable<AddressTarget> {
        return map
            .cameraIdlePosition
            .startWith(map.currentCameraPosition)
            .scan { previous, current -> if (GeoUtils.DistanceCalculator.distance(previous.point, current.point) < 15 / 1000.0) previous else current }
            .distinctUntilChanged()
            .switchMap { position ->
                geoCodingService
                    .reverseGeocode(position.point)
                    .onErrorComplete()
                    .map { address -> AddressTarget.Pin(null, address, !position.isValid) }
                    .flatMapObservable<AddressTarget> { start ->
                        orderViewModel.setOption("A-ADR", OptionValueAddress("A-ADR", start.address!!))
                        // A Loading ETA is stored as -1, and any other ETA as its data. Each
                        // target then shows only while the camera rests. Measured from the first
                        // camera position, a move beyond 2/1000 or an Idle position passes the
                        // filter, and only changes between moving and Idle count. Moving emits
                        // AddressTargetNone, and Idle brings the target back. The outer startWith
                        // and distinctUntilChanged begin with None and drop repeats.
                        orderViewModel
                            .eta()
                            .map { start.copy(eta = if (it is Resource.Loading<*>) -1 else it.data) }
                            .startWith(start)
                    }
                    .defaultIfEmpty(AddressTarget.AddressTargetLoading)
                    .onErrorReturnItem(AddressTarget.AddressTargetLoading)
                    .startWith(AddressTarget.Pin(null, null, !position.isValid))
                    .switchMap { target ->
                        map
                            .cameraPositions
                            .firstOrError()
                            .flatMapObservable { start ->
                                map
                                    .cameraPositions
                                    .filter { current -> GeoUtils.DistanceCalculator.distance(start.point, current.point) > 2 / 1000.0 || current is MapPosition.Idle }
                                    .distinctUntilChanged { a, b -> a.javaClass == b.javaClass }
                                    .map { if (it is MapPosition.Idle) target else AddressTarget.AddressTargetNone }
                            }
                            .startWith(target)
                    }
            }
            .startWith(AddressTarget.AddressTargetNone)
            .distinctUntilChanged()
    }

    private fun openAddressSelection(intent: Intent, address: Address? = null) {
        // When a pickup address is known within a second, the selection is applied with that start
        // and the given destination, and no activity opens. The intent is started for a result
        // only on a timeout or an error.
        pendingLocation = waitForStartLocation().subscribeBy(
            onError = {
                Analytics.track("DESTINATION_SELECTION", "ADDRESS_SELECTION_FALLBACK", null) {
                    // no-op
                }
                startActivityForResult(intent, 3145)
            },
            onSuccess = { selected ->
                applySelectedAddresses(selected, address)
            }
        )
    }

    private fun applySelectedAddresses(start: Address, destination: Address?) {
        // Moves the camera to the start without animation, then writes both options. The
        // destination may be null, as it is when skipping.
        map.blockingGet().moveCamera(MapCameraUpdate.AddressStateUpdate(GeoPoint(start.latitude, start.longitude), animate = false))

        orderViewModel.setOption("A-ADR", OptionValueAddress("A-ADR", start))
        orderViewModel.setOption("Z-ADR", OptionValueAddress("Z-ADR", destination))

        // Direct-order brandings request products at once; all others wait for products that match
        // this start.
        when {
            BrandingConfig.getInstance().brandingData.isDirectOrder -> showCurrentLocation()
            else -> loadProductsForAddress(start)
        }
    }

    /**
     * The distance filter compares against the view model's current trip start, not against the
     * response. The one response taken is also tied to disposeOnDestroyView.
     */
    private fun loadProductsForAddress(start: Address) {
        // Responses for pickup addresses more than 100 m away are ignored, and only the first response that is a
        // Success or a Failure is taken. Products are requested only if one of them has mode
        // AVAILABLE, or again after a Failure (a failure of that request shows on the product step).
        productResolutionDisposable = orderViewModel
            .products()
            .filter { orderViewModel.currentTrip.start.address?.let { GeoUtils.distance(it.toGeoPoint(), start.toGeoPoint()) < 0.1 } == true }
            .filter { it is Resource.Success || it is Resource.Failure }
            .firstElement()
            .toObservable()
            .subscribe { response -> if (response is Resource.Failure || response.data!!.products.any { product -> product.mode == OrderMode.AVAILABLE }) showCurrentLocation() }
            .also { disposeOnDestroyView += it }
    }

    /**
     * Expects a serializable "start" Address extra, and the cast fails when it is missing.
     * "destination" may be absent, in which case it becomes null.
     */
    private fun handleAddressResult(data: Intent) {
        applySelectedAddresses(
            data.getSerializableExtra("start") as Address,
            data.getSerializableExtra("destination") as Address?
        )
    }

    /**
     * Handles each set of account identities from userManager, and keeps the fragment to reach its
     * views and userManager.
     */
    private class AccountsConsumer(
        private val fragment: DestinationSelectionFragment
    ) : io.reactivex.functions.Consumer<Set<String>> {

        override fun accept(identities: Set<String>) {
            // The picker is shown only when there is more than one identity.
            fragment.requireView().findViewById<View>(R.id.account_picker).visibility = if (identities.size > 1) View.VISIBLE else View.GONE

            // Identities whose cached user is null are left out, so the dialog can list fewer
            // entries than there are identities.
            val pairs = identities.mapNotNull { identity -> fragment.userManager.repositoryFor(identity).cache().user()?.let { it to identity } }

            // Each emission replaces the click listener, so the dialog always uses the latest
            // list.
            fragment
                .requireView()
                .findViewById<View>(R.id.account_picker)
                .setOnClickListener(AccountPickerClickListener(pairs, this))
        }

        private class AccountPickerClickListener(
            private val accounts: List<Pair<User, String>>,
            private val consumer: AccountsConsumer
        ) : View.OnClickListener {

            override fun onClick(v: View) {
                val adapter = UserAccountAdapter(consumer.fragment.requireView().findViewById<ViewGroup>(R.id.account_picker).context)
                adapter.setUsers(accounts.map { it.first })
                adapter.setEditable(false)

                // The adapter lists users in the same order as accounts, so a tapped index maps
                // back to its identity. The bounds check ignores any index past the list.
                AlertDialog.Builder(consumer.fragment.requireContext())
                    .setAdapter(adapter) { _, i ->
                        if (i < accounts.size) {
                            consumer.fragment.userManager.switchAccount(accounts[i].second)
                        }
                    }
                    .show()
            }
        }
    }

    /**
     * Uses the selected bookmark as destination, or opens the address selection for it
     * when no start location is known.
     */
    private class BookmarkAction(private val fragment: DestinationSelectionFragment) : (Bookmark) -> Unit {
        /**
         * The bookmark is converted twice. One copy becomes the intent's editable destination with
         * an empty start, and the other is the destination applied directly when a pickup is
         * known.
         */
        override fun invoke(bookmark: Bookmark) {
            Analytics.track("DESTINATION_SELECTION", "BOOKMARK_SELECTED")

            val intent = AddressSelectionActivity.newEditIntentWithDefaults(fragment.requireContext(), OrderLocation.Editable(null), OrderLocation.Editable(AddressConverter.fromBookmark(bookmark)), true)

            fragment.openAddressSelection(intent, AddressConverter.fromBookmark(bookmark))
        }
    }

    /**
     * Uses the selected recent address as destination, or opens the address selection for it
     * when no start location is known.
     */
    private class RecentAction(private val fragment: DestinationSelectionFragment) : (RecentLocation) -> Unit {
        /**
         * Works like BookmarkAction, with the recent location converted once for the intent and
         * once for the direct path.
         */
        override fun invoke(recentLocation: RecentLocation) {
            Analytics.track("DESTINATION_SELECTION", "RECENT_ADDRESS_SELECTED")

            val intent = AddressSelectionActivity.newEditIntentWithDefaults(fragment.requireContext(), OrderLocation.Editable(null), OrderLocation.Editable(AddressConverter.fromRecentLocation(recentLocation)), true)

            fragment.openAddressSelection(intent, AddressConverter.fromRecentLocation(recentLocation))
        }
    }
}
