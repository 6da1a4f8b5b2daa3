/*
 * Lets the user pick a station for either the start or the destination of an order, on a map or in
 * a list, and hands the choice back to the calling screen as the activity result. onCreate reads
 * the intent extras and builds the map model, station repository, list adapter and presenter, then
 * attaches the presenter to a view binder whose callback finishes with the chosen station. The
 * call order matters: views are inflated before initFromIntent touches them, the presenter starts
 * before the initial station is applied, and the map is set up last so its first camera move can
 * include that station. A separate path opens free address input and forwards its address instead
 * of a station.
 */
package eu.syrelio.features.stationselection

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import at.austrosoft.t4me.MB_TCA_Amsterdam.R

import eu.syrelio.App
import eu.syrelio.api.model.Station
import eu.syrelio.api.model.order.Address
import eu.syrelio.api.model.order.AddressType
import eu.syrelio.api.model.order.MapIcons
import eu.syrelio.api.model.order.OptionStation
import eu.syrelio.common.base.BaseActivity2
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.customviews.dialogs.PermissionRationaleDialog
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.GeoUtils
import eu.syrelio.features.map.MapMarkerOptions
import eu.syrelio.features.map.geo.GeoPoint
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapZoomLevel
import eu.syrelio.features.map.geo.MapBounds
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.PermissionManager
import eu.syrelio.features.maps.UserLocationRepository
import eu.syrelio.features.maps.UserLocationState
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.stationselection.MapModel
import eu.syrelio.features.stationselection.MenuToggler
import eu.syrelio.features.stationselection.StationAdapter
import eu.syrelio.features.stationselection.StationSelectionPresenter
import eu.syrelio.features.stationselection.StationRepository
import eu.syrelio.tracking.ScreenNamed
import eu.syrelio.resource.successData
import timber.log.Timber

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.zipWith

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_station_selection.*

class StationSelectionActivity : BaseActivity2(), ScreenNamed {

    companion object {

        /**
         * The extra keys must match the ones initFromIntent reads; "product_id" and "data" are
         * required there, while a null icons value falls back to resource markers.
         */
        fun createIntent(context: Context, icons: MapIcons?, optionData: OptionStation,
                         defaultLocation: GeoPoint?, startAddress: Address?, destinationAddress: Address?,
                         productID: String): Intent {

            return Intent(context, StationSelectionActivity::class.java)
                .putExtra("icons", icons)
                .putExtra("data", optionData)
                .putExtra("default_location", defaultLocation)
                .putExtra("start_address", startAddress)
                .putExtra("destination_address", destinationAddress)
                .putExtra("product_id", productID)
        }
    }

    private lateinit var productId: String
    private lateinit var optionData: OptionStation
    private lateinit var icons: MapIcons
    private lateinit var mapModel: MapModel
    private lateinit var repository: StationRepository
    private lateinit var presenter: StationSelectionPresenter
    private lateinit var stationAdapter: StationAdapter
    private lateinit var menuToggler: MenuToggler
    private lateinit var rxLocation: LocationProvider
    // Assigned in setupMap; the my-location click handler zips with it.
    private lateinit var map: Single<out DisplayMap>
    // userLocationRepository and preferences are not assigned in this class; initFromIntent reads
    // both, so they must be set before it runs.
    lateinit var permissionManager: PermissionManager
    lateinit var userLocationRepository: UserLocationRepository
    private var defaultLocation: GeoPoint? = null
    private var startAddress: Address? = null
    private var destinationAddress: Address? = null
    lateinit var preferences: Preferences

    // Attaches the dodge behavior to the map view, feeds it clicked stations, and sets the map's
    // UI options once the map is ready.
    private fun setupMap() {
        map = map_view.observeMap()
        val mapViewLp = map_view.layoutParams as CoordinatorLayout.LayoutParams
        val mapBehavior = DodgeMapViewBehavior()
        mapViewLp.behavior = mapBehavior

        // Each clicked station's coordinates go to the behavior's map state filter.
        newDisposables().add(mapModel.stationClicked.subscribe { station -> mapBehavior.setMapStateFilter(GeoPoint(station.latitude, station.longitude)) })

        newDisposables().add(map.subscribeBy {
            it.uiSettings.setMyLocationButtonEnabled(false)
            it.uiSettings.setCompassEnabled(true)
            it.setMaxZoom(18f)
        })

        configureMapUpdates()
    }

    // Moves the camera in two stages: first a default framing, then, if the first successful
    // station list is non-empty, a framing of the stations themselves.
    private fun configureMapUpdates() {
        val selectedStation = presenter.selectedStation()?.toGeoPoint()
        val defaultLocation = BrandingConfig.getInstance().brandingData.defaultLocation.toGeoPoint()
        // Frames every non-null point among the branding default location, start, destination and
        // selected station, squared off, with a bearing zoom of 10. NoUpdate is used only when all
        // four are null.
        val defaultCameraUpdate = listOf(defaultLocation, startAddress?.toGeoPoint(), destinationAddress?.toGeoPoint(), selectedStation)
            .filterNotNull()
            .takeIf(List<*>::isNotEmpty)
            ?.let { points -> MapBounds.fromPoints(points).completeToSquare().let { MapCameraUpdate.AddressStateUpdate(it, MapZoomLevel.ZoomWithBearing(10f), false) } }
            ?: MapCameraUpdate.NoUpdate


        val padding = resources.getDimensionPixelSize(R.dimen.map_padding)


        // take(1) means later station reloads never move the camera. An empty first list is
        // filtered out, leaving the default framing in place.
        val updates = repository.data.successData().take(1)
            .filter { list -> list.isNotEmpty() }
            .map<MapCameraUpdate> { stations ->
                val points = stations.asSequence().map { it.toGeoPoint() }
                // Frame the stations closest to the selected one, otherwise the first ones
                val shownPoints = if (selectedStation != null)
                    // With 50 stations and a selection, the stations are sorted by distance to the
                    // selected one and the nearest 10 are kept. Without a selection, the first 30
                    // in repository order are kept.
                    points
                        .sortedBy { GeoUtils.distance(selectedStation, it) }
                        .take(10)
                        .toList()
                else
                    points.take(30).toList()
                val bounds = MapBounds.fromPoints(shownPoints)
                // The zoom is capped at 14, so a tight cluster of stations does not zoom the map
                // in further than that.
                MapCameraUpdate.Bounds(bounds, padding, zoomLevel = MapZoomLevel.Limited(max = 14f))
            }
            .startWith(defaultCameraUpdate)
            .onErrorResumeNext(Observable.empty())

        // combineLatest holds camera updates until the map is ready and then applies the latest
        // one on the main thread.
        Observables.combineLatest(updates, map.toObservable())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (cameraUpdate, displayMap) -> displayMap.moveCamera(cameraUpdate) }
            .addTo(createdDisposables)
    }

    // A null icon URL gives a resource marker. Otherwise the remote icon is used, with the same
    // resource marker as its fallback.
    private fun createMarker(tag: String, icon: String?, fallback: Int): MapMarkerOptions {
        return when (icon) {
            null -> MapMarkerOptions.ResourceIcon(tag, fallback)
            else -> MapMarkerOptions.RemoteIcon(icon, MapMarkerOptions.ResourceIcon(tag, fallback))
        }
    }

    // Must run after setContentView, because it reads views directly. A missing "product_id"
    // throws at the !!, and a missing "data" extra fails the non-null cast.
    private fun initFromIntent() {
        productId = intent.getStringExtra("product_id")!!
        defaultLocation = intent.getParcelableExtra("default_location")
        startAddress = intent.getSerializableExtra("start_address") as Address?
        destinationAddress = intent.getSerializableExtra("destination_address") as Address?
        optionData = intent.getSerializableExtra("data") as OptionStation
        // All-null icons make createMarker choose the resource drawables for every marker.
        icons = intent.getSerializableExtra("icons") as MapIcons? ?: MapIcons(null, null, null,null, null)
        rxLocation = LocationProvider(this)

        val app = this.application as App
        val apiService = app.apiService
        // Only START uses the "_s" tags and the start station drawables; every other address type
        // gets the destination markers.
        val isStart = optionData.mAddressType == AddressType.START
        val normalIcon = if (isStart)
            createMarker("default_s", icons.startStation, R.drawable.marker_station)
        else
            createMarker("default_d", icons.targetStation, R.drawable.marker_station_destination_unselected)
        val selectedIcon = if (isStart)
            createMarker("selected_s", icons.startStationSelected, R.drawable.marker_station_selected)
        else
            createMarker("selected_d", icons.targetStationSelected, R.drawable.marker_station_destination)
        mapModel = MapModel(map_view.observeMap(), normalIcon, selectedIcon)
        repository = StationRepository(productId = productId, taxiBackend = apiService)
        // The lambda reads presenter only when a row is chosen, so rows must not be chosen before
        // the presenter is built below.
        stationAdapter = StationAdapter { station -> presenter.selectStation(station) }
        // These two subscriptions show or hide the empty-result text and the progress indicator
        // whenever the map model emits.
        mapModel.noStationsFound.subscribe { noItems -> tvNoStationsFound.visibility = if (noItems) View.VISIBLE else View.GONE }.addTo(createdDisposables)
        mapModel.loading.subscribe { loading -> loadingProgress.visibility = if (loading) View.VISIBLE else View.GONE }.addTo(createdDisposables)
        menuToggler = MenuToggler()
        presenter = StationSelectionPresenter(
            repository = repository,
            mapModel = mapModel,
            stationAdapter = stationAdapter,
            locationState = userLocationRepository.locationState(),
            addressType = optionData.mAddressType,
            startAddress = startAddress,
            destinationAddress = destinationAddress,
            menuToggler = menuToggler,
            preferences = preferences
        )

        val root = findViewById<View>(android.R.id.content)
        // The binder's callback ends the activity with the chosen station.
        val viewBinder = StationSelectionViewBinder(root, presenter) { station -> returnStation(station) }
        presenter.attach(viewBinder)
    }

    // Priority is the station from saved state, then the address matching the address type if it
    // carries a station id, else nothing is selected. Example: for START with no saved state, a
    // startAddress with a station id becomes a Station built from its id, name and coordinates.
    private fun applyInitialStation(station: Station?) {
        presenter.selectStation(
            station ?: (if (optionData.mAddressType == AddressType.START) startAddress else destinationAddress)
                ?.takeIf(Address::hasStationId)
                ?.let { address -> Station(address.stationId!!, address.stationName!!, address.latitude, address.longitude) }
            ?: return,
            true
        )
    }

    // Callers read the chosen station from the "station" extra.
    private fun returnStation(station: Station) {
        setResult(Activity.RESULT_OK, Intent().putExtra("station", station))
        finish()
    }

    private fun setupRecyclerView() {
        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = stationAdapter
    }

    private fun setupAddressButton() {
        // The button is shown only when free address input is available. Its title falls back to a
        // default string.
        if (optionData.addressInputOptions.available) {
            btAddressInput.visibility = View.VISIBLE
            btAddressInput.text = optionData.addressInputOptions.title ?: getString(R.string.station_selection__custom_address)
            btAddressInput.setOnClickListener {
                // Request code 3257 must match the check in onActivityResult.
                startActivityForResult(AddressSelectionActivity.newAddressIntentWithDefaults(this, startAddress, true, true), 3257)
            }
        } else btAddressInput.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // On success, the "start" address from the address screen is copied under "address" and
        // flagged with freeInput, and the same intent becomes this activity's result. A cancelled
        // result leaves the screen open.
        if (requestCode == 3257) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val address = data.getSerializableExtra("start") as Address
                data.putExtra("freeInput", true)
                data.putExtra("address", address)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    // Initialization order: views, intent data and presenter, then list, indicator, button and
    // listeners, then presenter start, initial station and finally the map.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeApplicationSubcomponent()
        setContentView(R.layout.activity_station_selection)
        initFromIntent()
        setupToolbar()
        setupRecyclerView()
        // The indicator is green for START and red for any other address type.
        ivCircle.setImageResource(if (optionData.mAddressType == AddressType.START) R.drawable.point_green else R.drawable.point_red)
        setupAddressButton()
        // Every location state reaches the adapter: Located passes its position, any other state
        // passes an empty point.
        userLocationRepository.locationState().subscribe { state -> if (state is UserLocationState.Located) stationAdapter.setLocation(state.location) else stationAdapter.setLocation(GeoPoint.empty()) }.addTo(createdDisposables)
        // Requests fine location with code 12. If a rationale is needed, the dialog is shown and
        // permission is asked again with code 13. Only a granted result continues, and it waits at
        // most 2 seconds for a first fix before centring the map. Errors, including the timeout,
        // go to Timber. Each click adds a new subscription.
        my_location_button.setOnClickListener {
            permissionManager.askPermission(Manifest.permission.ACCESS_FINE_LOCATION, 12)
                .flatMap { result ->
                    if (result.shouldShowRationale) { PermissionRationaleDialog.show(this)
                            .flatMap { permissionManager.askPermission(Manifest.permission.ACCESS_FINE_LOCATION, 13) }
                    } else Maybe.just(result) }
                .filter { result -> result.isGranted }
                .flatMapSingle { rxLocation.locationUpdates().firstOrError().timeout(2, TimeUnit.SECONDS) }
                .zipWith(map)
                .subscribe({ (location, map) ->
                    map.moveCamera(MapCameraUpdate.AddressStateUpdate(location.toGeoPoint(), MapZoomLevel.Limited(13f, 15f)))
                }, Timber::e).addTo(createdDisposables)
        }
        action_select_station.setOnClickListener { presenter.confirm() }
        // Forwards the activity lifecycle to the map view.
        lifecycle.addObserver(map_view.lifecycleListener)
        // The presenter must be started before a station is selected on it. setupMap comes
        // afterwards so configureMapUpdates sees that selection.
        presenter.start()
        applyInitialStation(savedInstanceState?.getSerializable("station") as Station?)
        setupMap()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_station_selection, menu)
        // Hands the menu to the toggler, through which map/list item state is driven.
        menuToggler.bindMenu(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter after the base class has run its own teardown.
        presenter.stop()
    }

    // The map and list items switch presenter modes and report the event as handled; other items
    // go to the base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_map -> presenter.showMap()
            R.id.item_list -> presenter.showList()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under "station" and read back by applyInitialStation in onCreate; a null
        // selection restores nothing.
        outState.putSerializable("station", presenter.selectedStation())
    }

    override fun onStart() {
        super.onStart()
        // The my-location layer is enabled only if permission is already granted when the activity
        // starts.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startDisposables().add(map_view.observeMap().subscribeBy { it.enableMyLocation = true })
        }
    }

}
