/*
 * Lets the user choose a start address and, unless only one address is wanted, a destination
 * address. The user can type into an input with suggestions, pick a recent, favorite or POI entry,
 * use the current location, or pan a map whose center is reverse-geocoded. Focus on the two inputs
 * drives activeInput, which decides whose results fill the list and which presenter receives every
 * selection. Presenters report selections back through setStartAddress and setDestinationAddress,
 * which hold the chosen state. finishWithResult checks that state, saves the addresses as recent
 * locations and returns them as result extras.
 */
package eu.syrelio.features.maps.address

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.syrelio.App
import eu.syrelio.api.model.order.Address
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.extensions.disposableDelegate
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.autocomplete.icons.IconResolver
import eu.syrelio.features.autocomplete.prediction.Prediction
import eu.syrelio.features.autocomplete.prediction.PredictionResolveException
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.location.MissingPermissionException
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.DisplayMapLifecycle
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapPosition
import eu.syrelio.features.maps.LocationAddress
import eu.syrelio.features.maps.PermissionManager
import eu.syrelio.features.maps.insets.combinedInsets
import eu.syrelio.features.maps.insets.viewInsets
import eu.syrelio.features.maps.order.OrderLocation
import eu.syrelio.features.maps.order.target.AddressInputView
import eu.syrelio.features.maps.order.target.AddressText
import eu.syrelio.features.maps.order.target.OrderTargetAddress
import eu.syrelio.features.menu.bookmarks.BookmarksActivity
import eu.syrelio.features.poi.PoiActivity
import eu.syrelio.features.poi.PoiRepository
import eu.syrelio.features.tracking.Actions
import eu.syrelio.features.tracking.Categories
import eu.syrelio.features.tracking.TrackingEvents
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.resource.toResource
import eu.syrelio.tracking.ScreenNamed
import eu.syrelio.storage.dao.LocationDao
import eu.syrelio.storage.locations.RecentLocation
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.zipWith
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.min
import com.jakewharton.rxbinding2.view.RxView
import common.ui.util.KeyboardUtils
import lib.ui.list.decoration.ListDividerDecoration
import timber.log.Timber
import kotlinx.android.synthetic.main.activity_address_selection.*
import eu.syrelio.api.model.Address as ApiAddress

class AddressSelectionActivity : BaseActivity(), ScreenNamed {

    /**
     * Follows the map center while the map is shown; showAddressList and onDestroy dispose it so
     * centered addresses stop being selected once the list is visible or the screen is gone.
     */
    private var mapCenterDisposable: Disposable by disposableDelegate()

    /**
     * Created in setupController, which must have run before onCreate reads controller.adapter, or
     * the lateinit access throws.
     */
    private lateinit var controller: AddressController

    /**
     * One presenter per input; whichever input last gained focus is the one activeInput emits, and
     * list, map, favorite and POI selections go to it.
     */
    lateinit var startAddressPresenter: AddressSelectionViewModel
    lateinit var destinationAddressPresenter: AddressSelectionViewModel

    /**
     * None of these are assigned in this class; they must be set before onCreate first uses them.
     */
    lateinit var rxLocation: LocationProvider
    lateinit var geoCodingService: GeoCodingService
    lateinit var recentLocationDao: LocationDao
    lateinit var saveRecentLocationUseCase: SaveRecentLocationUseCase
    lateinit var updateFavoritesUseCase: UpdateFavoritesUseCase
    lateinit var poiRepository: PoiRepository

    /**
     * Later steps zip with or flatMap this Single, so each of them waits until the map has been
     * emitted.
     */
    lateinit var map: Single<out DisplayMap>
    /**
     * replay(1) keeps the last focused presenter, so blockingFirst, firstElement and firstOrError
     * read the current input instead of waiting for a new focus change.
     */
    private lateinit var activeInput: Observable<AddressSelectionViewModel>
    /**
     * Set only in destination mode; then finishWithResult(true) returns even without a
     * destination.
     */
    private var hasDestinationExtra: Boolean = false
    private var selectSingleAddress: Boolean = false
    /**
     * Read when the start input gains focus: true shows the address list, false shows the map
     * centered on the start address.
     */
    private var showListForStart: Boolean = false
    /**
     * Null both when nothing is chosen and when Address.empty() was given; finishWithResult
     * refuses to finish while it is null.
     */
    private var startAddress: Address? = null
    private var destinationAddress: Address? = null

    private val controllerListener = object : AddressController.AddressCallback {
        // Holds the current-location request started by the latest click.
        private var disposable: Disposable by disposableDelegate()

        // Asks for fine location, treats either the request result or an already granted
        // permission as permission, then waits up to 5 seconds for the first exact fix and turns
        // it into an address and accuracy pair using geoCodingService.
        override fun onCurrentLocationClicked() {
            val permission = Manifest.permission.ACCESS_FINE_LOCATION
            val usedBy = PermissionManager(this@AddressSelectionActivity)
            // A denied permission is filtered out, and a timeout or location error is turned into
            // completion by onErrorComplete, so in both cases nothing is selected and no toast
            // appears.
            disposable = usedBy.askPermission(permission, REQUEST_LOCATION_PERMISSION)
                    .flatMap { granted ->
                        Maybe.just(granted.isGranted() || ContextCompat.checkSelfPermission(this@AddressSelectionActivity, permission)
                                == PackageManager.PERMISSION_GRANTED)
                    }
                    .filter { it }
                    .flatMap { rxLocation.exactLocation().firstElement().timeout(5, TimeUnit.SECONDS) }
                    .onErrorComplete()
                    .toObservable()
                    .toAddressWithAccuracy(geoCodingService)
                    .subscribe({
                        // Only the address of the pair is used; unlike locateCurrentPosition,
                        // there is no wait for a 30 accuracy.
                        activeInput.blockingFirst().select(it.first)
                    }, {
                        // Only errors raised after onErrorComplete, such as from the address
                        // conversion, reach this toast.
                        Toast.makeText(this@AddressSelectionActivity, R.string.generic_server_error_text, Toast.LENGTH_SHORT).show()
                    })
        }

        override fun onPoisClicked() {
            TrackingEvents.track(Categories.ADDRESS_SELECTION, Actions.POI_SELECTED, null) { }
            // Without a start address nothing opens; the POI screen's result comes back through
            // onActivityResult under REQUEST_POI.
            startAddress?.let {
                startActivityForResult(
                        PoiActivity.createIntent(this@AddressSelectionActivity, it),
                        REQUEST_POI)
            }
        }

        override fun onMapClicked() {
            // Chooses the address that belongs to the focused input; a null address makes
            // showMapForAddress center on the device location.
            val associatedAddress = when (activeInput.blockingFirst()) {
                startAddressPresenter -> startAddress
                else -> destinationAddress
            }

            showMapForAddress(associatedAddress)
        }

        override fun onRecentClicked(location: RecentLocation) {
            TrackingEvents.track(Categories.ADDRESS_SELECTION, Actions.LAST_ADDRESS_SELECTED, null) { }
            // finishWithResult may still stop here and move focus to the destination input if no
            // destination has been chosen yet.
            activeInput.blockingFirst().select(location.toOrderAddress())
            finishWithResult(true)
        }

        override fun onFavoritesClicked() {
            TrackingEvents.track(Categories.ADDRESS_SELECTION, Actions.FAVORITE_PLACE_SELECTED, null) { }

            // The chosen favorite comes back through onActivityResult under
            // REQUEST_FAVORITE_ADDRESS.
            startActivityForResult(BookmarksActivity.createIntent(this@AddressSelectionActivity, null, false),
                    REQUEST_FAVORITE_ADDRESS)
        }

        // The active presenter resolves the prediction; success finishes with the chosen
        // addresses. If the prediction cannot be resolved, the results are refreshed, the failure
        // is recorded and the map opens at the unresolved address so the user can place it by
        // hand. Any other error is only logged.
        override fun onSuggestionClicked(prediction: Prediction<*>) {
            disposables() += activeInput.firstElement()
                    .flatMapCompletable { it.resolve(prediction) }
                    .subscribe({
                        finishWithResult(true)
                    }, { throwable ->
                        if (throwable is PredictionResolveException) {
                            // Refreshes the results of whichever input is active.
                            activeInput.firstOrError().subscribeBy(onSuccess = { it.refresh() })

                            FirebaseCrashlytics.getInstance().recordException(IllegalStateException("Could not resolve " +
                                    "${throwable.address.streetName}, ${throwable.address.locality}, ${throwable.address}", throwable))
                            showMapForAddress(throwable.address)
                        } else {
                            Timber.e(throwable)
                        }
                    })
        }
    }

    /**
     * The callback passed to AddressController adds the location to favorites when given true and
     * removes it when given false.
     */
    fun setupController(iconResolver: IconResolver) {
        val selectSingle = intent.getBooleanExtra(EXTRA_SELECT_SINGLE_ADDRESS, false)
        controller = AddressController(iconResolver, controllerListener, selectSingle) { favorite, location ->
            if (favorite) {
                updateFavoritesUseCase.add(location)
            } else {
                updateFavoritesUseCase.remove(location)
            }
        }
    }

    /**
     * Order matters: inputs and presenters are wired and the activeInput subscriptions exist
     * before setupFromIntent requests focus, so the focus changes made during setup already switch
     * the list, pin and map.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as App).component!!.inject(this)
        setContentView(R.layout.activity_address_selection)

        // filter keeps only focus gains; share makes activeInput and locateCurrentPosition's
        // takeUntil use one subscription to the start input's focus changes.
        val rxStartAddressInput = RxView.focusChanges(start).filter { it }.share()
        map = map_view.observeMap()
        val defaultLocation = BrandingConfig.instance.mapConfig.defaultLocation
        map_view.defaultPosition = GeoPoint(defaultLocation.latitude, defaultLocation.longitude)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayOptions(0b1100)
        recycler_view.layoutManager = LinearLayoutManager(this)
        // Needs controller, so setupController must already have been called.
        recycler_view.adapter = controller.adapter
        recycler_view.addItemDecoration(ListDividerDecoration(resources, ContextCompat.getColor(this, R.color.list_divider)))

        startAddressPresenter.attach(start)
        destinationAddressPresenter.attach(destination)

        // Routes each presenter's selection into the state fields and input texts through
        // setStartAddress and setDestinationAddress.
        startAddressPresenter.setOnAddressSelected { setStartAddress(it) }
        destinationAddressPresenter.setOnAddressSelected { setDestinationAddress(it) }

        // Only focus gains are merged; refCount keeps the replay connected while the subscriptions
        // below live.
        activeInput = Observable.merge(
                rxStartAddressInput.map { startAddressPresenter },
                RxView.focusChanges(destination)
                        .filter { it }
                        .map { destinationAddressPresenter })
                .replay(1).refCount()

        // switchMap drops the previous input's results when focus moves, so the list always shows
        // only the active input's results.
        disposables() += activeInput
                .switchMap { it.results() }
                .subscribe { controller.results = it }

        // distinctUntilChanged stops a repeated focus on the same input from reloading the pin and
        // view again.
        disposables() += activeInput
                .distinctUntilChanged()
                .subscribe { input ->
                    if (input == startAddressPresenter) {
                        pin.setImageResource(R.drawable.img_pin_green_destination)
                        if (showListForStart) {
                            showAddressList()
                        } else {
                            showMapForAddress(startAddress)
                        }
                    } else if (input == destinationAddressPresenter) {
                        // The destination branch only changes the pin and refreshes results; it
                        // leaves the list or map visibility as it was.
                        pin.setImageResource(R.drawable.img_pin_red_destination)
                        input.refresh()
                    }
                }

        // Skipping calls finishWithResult(false), which still needs a start address but no longer
        // asks for a destination.
        skip_target_address.setOnClickListener { finishWithResult(false) }
        // Typing into either input switches from the map to the list and opens the keyboard.
        start.onInputStartedListener = { view ->
            showAddressList()
            KeyboardUtils.showKeyboard(view)
        }
        destination.onInputStartedListener = { view ->
            showAddressList()
            KeyboardUtils.showKeyboard(view)
        }
        // No-op listener so clicks on the start input are consumed
        start.setOnClickListener { }

        setupMap()

        setupFromIntent()

        loadRecentLocations()

        disposables() += poiRepository.data.subscribe { controller.pois = it }

        // With no start address from the intent, the current position fills it; otherwise both
        // presenters get the start address's point as their location.
        val currentStartAddress = this.startAddress
        if (currentStartAddress == null) {
            locateCurrentPosition(rxStartAddressInput)
        } else {
            val address = currentStartAddress.toGeoPoint()
            startAddressPresenter.setLocation(address)
            destinationAddressPresenter.setLocation(address)
        }
    }

    private fun loadRecentLocations() {
        // Recent locations are read on the io scheduler and handed to the controller on the main
        // thread.
        disposables() += recentLocationDao.recentLocations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toResource()
                .subscribe { controller.previousLocations = it }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases both presenters and stops following the map center; the other subscriptions are
        // added to disposables().
        destinationAddressPresenter.release()
        startAddressPresenter.release()
        mapCenterDisposable.dispose()
    }

    /**
     * Turns on the map's my-location layer once the map is available, only if fine location is
     * already granted.
     */
    private fun observeMapCenterIfPermitted() {
        if (hasLocationPermission()) {
            disposables() += map_view.observeMap()
                    .subscribeBy(onSuccess = { it.setMyLocationEnabled(true) })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else ->
                super.onOptionsItemSelected(item)
        }
    }

    /**
     * Uses fixes until one has accuracy 30 or less (takeUntil with a predicate passes that fix and
     * then completes) or until 60 seconds pass, when the timer raises a TimeoutException. Each fix
     * moves both presenters' location. The start input's text shows a waiting hint until a fix is
     * good enough. Example: accuracies 80, 45, 25 show the hint twice, leave bestAccuracy at 45,
     * then set 25's address as start.
     */
    private fun locateCurrentPosition(input: Observable<Boolean>) {
        var bestAccuracy = Float.MAX_VALUE

        // observeOn comes before doOnError and doOnNext because both touch views and presenters.
        val locations = rxLocation.exactLocation()
                .takeUntil(Predicate<Location> { it.accuracy <= 30f })
                .takeUntil(Observable.timer(60, TimeUnit.SECONDS).flatMap { Observable.error<Location>(TimeoutException()) })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { throwable ->
                    if (throwable !is MissingPermissionException) {
                        // A missing permission is not recorded, but the unknown-location text is
                        // shown in every error case.
                        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("Best accuracy: $bestAccuracy", throwable))
                    }
                    start.setText(AddressText("", getString(R.string.location_unknown_information),
                            getString(R.string.location_unknown_title)))
                }
                .doOnNext { location ->
                    val position = location.toGeoPoint()
                    startAddressPresenter.setLocation(position)
                    destinationAddressPresenter.setLocation(position)
                }

        // takeUntil stops the search as soon as the start input gains focus, so a later fix never
        // overwrites what the user is typing.
        disposables() += locations
                .toAddressWithAccuracy(geoCodingService)
                .takeUntil(input)
                .startWith(Address.empty() to Float.MAX_VALUE)
                .onErrorResumeNext(Observable.empty())
                .subscribe { (address, accuracy) ->
                    if (accuracy <= 30) {
                        setStartAddress(address)
                    } else {
                        // Keeps the lowest accuracy above 30 seen so far for the recorded error.
                        bestAccuracy = min(bestAccuracy, accuracy)
                        val startAddressPlaceholder = getString(R.string.address_selection_current_location)
                        val waitingForAccuracy = getString(R.string.location_waiting_for_more_accuracy)
                        start.setText(AddressText(startAddressPlaceholder, waitingForAccuracy))
                    }
                }
    }

    private fun hasLocationPermission() = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)

    /**
     * The map's own my-location button is disabled; action_my_location in setupMap centers the map
     * instead.
     */
    private fun configureMap(map: DisplayMap) {
        map.uiSettings().setMapToolbarEnabled(false)
        map.setTrafficEnabled(false)
        if (hasLocationPermission()) {
            map.setMyLocationEnabled(true)
            map.uiSettings().setMyLocationButtonEnabled(false)
        }
    }

    private fun setupMap() {
        lifecycle.addObserver(DisplayMapLifecycle(map_view))
        observeMapCenterIfPermitted()
        disposables() += map_view.observeMap().subscribe { map -> configureMap(map) }
        // Pads the map by the insets derived from actionPickLocation, and the map's resulting
        // insets are copied onto map_overlay so the overlay lines up with the padded map.
        disposables() += map.flatMapObservable { map ->
            combinedInsets(listOf(viewInsets(4, actionPickLocation)))
                    .map { insets -> map to insets }
        }.subscribe { (map, insets) -> map.applyInsets(insets) }
        disposables() += map.flatMapObservable { it.insets() }.subscribe { padding ->
            map_overlay.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        }
        actionPickLocation.setOnClickListener { finishWithResult(true) }
        // A null address centers the map on the device location.
        action_my_location.setOnClickListener { showMapForAddress(null) }
    }

    private fun setupFromIntent() {
        // Extras are checked in the order address, destination, start; the first one present picks
        // the mode.
        selectSingleAddress = intent.getBooleanExtra(EXTRA_SELECT_SINGLE_ADDRESS, false)
        showListForStart = intent.getBooleanExtra(EXTRA_SHOW_LIST_FOR_START, false)
        when {
            intent.hasExtra(EXTRA_ADDRESS) -> setupAddressMode()
            intent.hasExtra(EXTRA_DESTINATION) -> setupDestinationMode()
            intent.hasExtra(EXTRA_START) -> setupStartAddressMode()
            else -> {
                // Without any mode extra, two addresses are picked; without location permission
                // the start input gets focus for typing, otherwise locateCurrentPosition, called
                // next in onCreate, fills it.
                supportActionBar?.title = resources.getQuantityString(
                        R.plurals.address_selection_title_pick, 2
                )
                if (!hasLocationPermission()) {
                    start.requestFocus()
                }
            }
        }
    }

    private fun setupStartAddressMode() {
        supportActionBar?.title = resources.getQuantityString(
                R.plurals.address_selection_title_pick, 2
        )
        // Whatever the cast gives is stored; null or Address.empty() leaves startAddress null.
        val initialStartAddress = intent.getSerializableExtra(EXTRA_START) as Address?
        setStartAddress(initialStartAddress)
        // Here the target defaults to destination, unlike destination mode where it defaults to
        // start.
        if (intent.getIntExtra(EXTRA_TARGET, TARGET_DESTINATION) == TARGET_START) {
            start.requestFocus()
            start.requestInput()
        } else {
            destination.requestInput()
        }
    }

    /**
     * One-address mode: the destination input, its dots and icon are hidden, and the title uses
     * the singular quantity.
     */
    private fun setupAddressMode() {
        supportActionBar?.title = resources.getQuantityString(
                R.plurals.address_selection_title_pick, 1
        )
        val initialAddress = intent.getSerializableExtra(EXTRA_ADDRESS) as Address?
        setStartAddress(initialAddress)
        start.requestFocus()
        destination.visibility = View.GONE
        dots.visibility = View.GONE
        destination_icon.visibility = View.GONE
        controller.showOptions = intent.getBooleanExtra(EXTRA_SHOW_OPTIONS, false)
    }

    /**
     * Both addresses come from the intent, and each input's enabled state comes from its edit
     * extra, defaulting to true.
     */
    private fun setupDestinationMode() {
        supportActionBar?.title = resources.getQuantityString(
                R.plurals.address_selection_title_pick, 2
        )
        hasDestinationExtra = true
        val initialStartAddress = intent.getSerializableExtra(EXTRA_START) as Address?
        setStartAddress(initialStartAddress)
        val initialDestinationAddress = intent.getSerializableExtra(EXTRA_DESTINATION) as Address?
        setDestinationAddress(initialDestinationAddress)
        startAddressPresenter.view!!.isEnabled = intent.getBooleanExtra(EXTRA_EDIT_START, true)
        destinationAddressPresenter.view!!.isEnabled = intent.getBooleanExtra(EXTRA_EDIT_DESTINATION, true)
        val editTarget = intent.getIntExtra(EXTRA_TARGET, TARGET_START)
        if (editTarget == TARGET_START) {
            start.requestFocus()
        } else {
            // Passes true only when the initial destination has a non-blank label.
            destination.requestInput(!initialDestinationAddress?.label.isNullOrBlank())
        }
    }

    /**
     * Never returns without a start address: it focuses the start input instead. With save true,
     * outside destination or single mode and without a destination, it focuses the destination
     * input and shows the skip button unless SHOW_SKIP_BUTTON_EXTRA is false. Otherwise both
     * addresses are returned, the destination possibly null, and each non-null one is saved as a
     * recent location.
     */
    private fun finishWithResult(save: Boolean) {
        val saveStartAddress = startAddress
        val saveDestinationAddress = destinationAddress

        if (saveStartAddress == null) {
            start.requestFocus()
            return
        }

        if (save && !hasDestinationExtra && !selectSingleAddress && saveDestinationAddress == null) {
            destination.requestFocus()
            skip_target_address.visibility = if (intent.getBooleanExtra(SHOW_SKIP_BUTTON_EXTRA, true)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            return
        }

        val data = Intent()
                .putExtra(EXTRA_START, saveStartAddress)
                .putExtra(EXTRA_DESTINATION, saveDestinationAddress)

        saveRecentLocationUseCase.save(saveStartAddress)
        saveDestinationAddress?.let { saveRecentLocationUseCase.save(it) }

        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun showAddressList() {
        recycler_view.visibility = View.VISIBLE
        vgMap.visibility = View.GONE
        // The map is hidden, so its center must stop selecting addresses into the active input.
        mapCenterDisposable.dispose()
    }

    // Without an address the map is centered on the current device location
    private fun showMapForAddress(address: Address?) {
        recycler_view.visibility = View.GONE
        vgMap.visibility = View.VISIBLE
        KeyboardUtils.hideKeyboard(vgMap)

        val permissionManager = PermissionManager(this)

        // With an address, its own point is used; otherwise the first position emitted by
        // LocationAddress.locate.
        val location = if (address != null) {
            Single.just(address).map { it.toGeoPoint() }
        } else {
            LocationAddress(rxLocation, permissionManager).locate(Completable.never()).firstOrError()
        }

        // zipWith waits for both the position and the map before moving the camera.
        disposables() += location.zipWith(map).subscribe { (position, map) -> map.moveCamera(position) }
        KeyboardUtils.hideKeyboard(window.decorView)

        (currentFocus as? EditText)?.let {
            // Walks up from the focused EditText to the enclosing AddressInputView and asks it for
            // focus, taking focus off the text field.
            var parent = it.parent as View?
            while (parent != null && parent !is AddressInputView) {
                parent = parent.parent as View?
            }
            parent?.requestFocus()
        }

        // Each centered address updates the pin, enables picking only for a Found result with an
        // address, and selects that address into the active input, so panning changes the chosen
        // address directly.
        mapCenterDisposable = map
                .flatMapObservable { it.showCenteredAddressFrom() }.observeOn(AndroidSchedulers.mainThread())
                .subscribe { centeredAddress ->
                    pin_marker_view.address = centeredAddress
                    val address = centeredAddress.address
                    actionPickLocation.isEnabled = centeredAddress is OrderTargetAddress.Found && address != null
                    if (address != null) {
                        activeInput.blockingFirst().select(address)
                    }
                }
    }

    /**
     * scan compares each idle position with the last kept one, not the last raw one. Example with
     * minDistance 15: kept A, then B at 10 from A keeps A, then C at 20 from A replaces it.
     * switchMap cancels the reverse geocoding of a superseded position, and the first value is an
     * empty Found before any position is geocoded.
     */
    private fun DisplayMap.showCenteredAddressFrom(): Observable<OrderTargetAddress> {
        val minDistance = 15
        return cameraIdlePosition()
                .startWith(currentCameraPosition())
                // Keeps the previous position while the camera moved less than the minimum distance
                .scan { old: MapPosition, new: MapPosition ->
                    if (old.target().distanceTo(new.target()) < minDistance) old else new
                }
                .distinctUntilChanged()
                .switchMap { position -> position.reverseGeocodeFrom(this) }
                .startWith(OrderTargetAddress.Found())
                .distinctUntilChanged()
    }

    private fun MapPosition.reverseGeocodeFrom(map: DisplayMap): Observable<OrderTargetAddress> {
        // First emits an address-less Found whose third argument is true when the camera is not
        // moving, then Found with the address or NotFound when geocoding is empty or fails.
        return geoCodingService.reverseGeocode(target())
                .onErrorComplete()
                .map<OrderTargetAddress> { address -> OrderTargetAddress.Found(address) }
                .defaultIfEmpty(OrderTargetAddress.NotFound)
                .onErrorReturnItem(OrderTargetAddress.NotFound)
                .toObservable()
                .startWith(OrderTargetAddress.Found(null, null, !isMoving()))
                .switchMap { needle -> Observable.just(needle) }
    }

    private fun updateInputText(address: Address?, alternativeText: String?, inputView: AddressInputView) {
        if (address == Address.empty()) {
            val hint = getString(R.string.location_unknown_title)
            inputView.setText(AddressText("", null, hint))
            return
        }

        val displayLines = address?.displayLines
        if (displayLines != null) {
            val primary = displayLines.getOrNull(0).orEmpty()
            val hint = if (alternativeText.isNullOrBlank()) primary else alternativeText
            val secondary = displayLines.getOrNull(1)
            inputView.setText(AddressText(primary, secondary, hint))
            return
        }
        inputView.setText(AddressText("", null))
    }

    private fun setDestinationAddress(address: Address?, alternativeText: String? = address?.label) {
        // Address.empty() is stored as null but still passed on, so the input shows the
        // unknown-location hint.
        destinationAddress = if (address != Address.empty()) address else null
        val destinationInput = destination
        updateInputText(address, alternativeText, destinationInput)
    }

    private fun setStartAddress(address: Address?, alternativeText: String? = address?.label) {
        // The POI repository is updated for every non-null address, Address.empty() included.
        if (address != null) {
            poiRepository.update(address)
        }

        startAddress = if (address != Address.empty()) address else null
        val startInput = start
        updateInputText(address, alternativeText, startInput)
    }

    /**
     * A cancelled result or missing data is ignored; otherwise the chosen address is selected into
     * the active input and the screen tries to finish.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_FAVORITE_ADDRESS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Favorites return the API address type, which AddressConverter turns into the
                    // display address; POIs return the order Address directly.
                    val address = data.getSerializableExtra(EXTRA_ADDRESS) as ApiAddress
                    activeInput.blockingFirst().select(AddressConverter.toDisplayAddress(address))
                    finishWithResult(true)
                }
            }
            REQUEST_POI -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val address = data.getSerializableExtra(EXTRA_ADDRESS) as Address
                    activeInput.blockingFirst().select(address)
                    finishWithResult(true)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val EXTRA_START = "start"
        private const val EXTRA_DESTINATION = "destination"
        private const val EXTRA_ADDRESS = "address"
        private const val EXTRA_SHOW_OPTIONS = "show_options"
        private const val EXTRA_SHOW_LIST_FOR_START = "show_list_for_start"
        private const val EXTRA_SELECT_SINGLE_ADDRESS = "select_single_address"

        /**
         * Read only in finishWithResult, where a missing value counts as true.
         */
        private const val SHOW_SKIP_BUTTON_EXTRA = "can_skip_destination"
        internal const val EXTRA_TARGET = "edit_target"

        /**
         * Values for EXTRA_TARGET, telling setup which input to start editing.
         */
        internal const val TARGET_START = 1
        internal const val TARGET_DESTINATION = 2

        private const val EXTRA_EDIT_START = "edit_start"
        private const val EXTRA_EDIT_DESTINATION = "edit_destination"

        /**
         * Request codes that tell the permission request and the two results in onActivityResult
         * apart.
         */
        private const val REQUEST_LOCATION_PERMISSION = 12
        private const val REQUEST_FAVORITE_ADDRESS = 44
        private const val REQUEST_POI = 45

        /**
         * Opens address mode; showFavorites makes the start input open the list instead of the
         * map, and the single-address flag lets finishWithResult return without a destination.
         */
        @JvmStatic
        @JvmOverloads
        fun newAddressIntentWithDefaults(context: Context,
                                         address: Address? = null,
                                         showOptions: Boolean = false,
                                         showFavorites: Boolean = false): Intent {
            return Intent(context, AddressSelectionActivity::class.java)
                    .putExtra(EXTRA_ADDRESS, address)
                    .putExtra(EXTRA_SHOW_OPTIONS, showOptions)
                    .putExtra(EXTRA_SHOW_LIST_FOR_START, showFavorites)
                    .putExtra(EXTRA_SELECT_SINGLE_ADDRESS, true)
        }

        /**
         * No destination extra is added, so this opens start mode; showFavorites makes editing
         * start at the start input, otherwise at the destination input.
         */
        fun newStartIntent(context: Context,
                           startAddress: Address?,
                           showSkipButton: Boolean,
                           showFavorites: Boolean = false): Intent {
            return Intent(context, AddressSelectionActivity::class.java)
                    .putExtra(SHOW_SKIP_BUTTON_EXTRA, showSkipButton)
                    .putExtra(EXTRA_START, startAddress)
                    .putExtra(EXTRA_TARGET, (if (showFavorites) TARGET_START else TARGET_DESTINATION))
        }

        /**
         * EXTRA_DESTINATION is always put, even with a null address, so these intents always open
         * destination mode. A Locked location disables its input, and the later EXTRA_TARGET
         * replaces the one set by newStartIntent, so editStart alone picks the first input.
         */
        fun newEditIntentWithDefaults(context: Context, start: OrderLocation, destination: OrderLocation,
                                      editStart: Boolean, showSkipButton: Boolean = true): Intent {
            return newStartIntent(context, start.address, showSkipButton)
                    .putExtra(EXTRA_EDIT_START, start !is OrderLocation.Locked)
                    .putExtra(EXTRA_DESTINATION, destination.address)
                    .putExtra(EXTRA_EDIT_DESTINATION, destination !is OrderLocation.Locked)
                    .putExtra(EXTRA_TARGET, (if (editStart) TARGET_START else TARGET_DESTINATION))
        }
    }
}
