package eu.syrelio.features.maps

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.jakewharton.rxbinding3.view.layoutChanges
import eu.syrelio.customviews.map.errorview.MapErrorView
import eu.syrelio.features.main.map.LocationAccuracyView
import eu.syrelio.features.map.MapElement
import eu.syrelio.features.map.MapMarker
import eu.syrelio.features.maps.order.MarkerProvider
import eu.syrelio.features.route.MarkerHandle
import eu.syrelio.text.Text
import eu.syrelio.text.bindText
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import eu.syrelio.R
import com.google.android.material.navigation.NavigationView
import com.jakewharton.rxrelay2.BehaviorRelay
import eu.syrelio.App
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.extensions.toGeoPoint
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.login.signin.RegisterSignInActivity
import eu.syrelio.features.login.welcome.WelcomeActivity
import eu.syrelio.features.map.DisplayMap
import eu.syrelio.features.map.DisplayMapView
import eu.syrelio.features.map.geo.MapCameraUpdate
import eu.syrelio.features.map.geo.MapInsets
import eu.syrelio.features.maps.camera.CameraStatus
import eu.syrelio.features.maps.camera.CameraTarget
import eu.syrelio.features.maps.camera.CurrentLocationProvider
import eu.syrelio.features.maps.camera.UserPositionTargetHandler
import eu.syrelio.features.maps.initialization.InitializationError
import eu.syrelio.features.maps.insets.Inset
import eu.syrelio.features.maps.order.OrderItem
import eu.syrelio.features.menu.bookmarks.BookmarksActivity
import eu.syrelio.features.menu.debugsettings.DebugSettingsActivity
import eu.syrelio.features.menu.favoritedriver.FavoriteDriverActivity
import eu.syrelio.features.menu.help.HelpActivity
import eu.syrelio.features.payment.overview.PaymentActivity
import eu.syrelio.features.profile.overview.ProfileOverviewActivity
import eu.syrelio.features.settings.locale.ChangeLocaleActivity
import eu.syrelio.features.termslist.TermsListActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign

/**
 * The app's main screen and launcher: the map with the home (UserMapFragment) over it, the
 * centre button and the navigation drawer. Without a signed-in user, where the branding requires
 * one, it hands over to the welcome screen.
 */
class MapsActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, MapsActivity::class.java)

        /** Opens the home on the rating of the order [orderId]. */
        @JvmStatic
        fun createRatingIntent(context: Context, orderId: String): Intent =
            createIntent(context).putExtra("show_rating", orderId)
    }

    lateinit var overlayLayout: MapOverlayLayout
        private set

    fun overlayLayout(): MapOverlayLayout = overlayLayout

    private lateinit var mapView: DisplayMapView
    private lateinit var drawer: DrawerLayout
    private lateinit var cameraHandler: UserPositionTargetHandler

    /** Where the screens want the camera; [CameraTarget.Last] keeps the target before it. */
    private val cameraTargets = BehaviorRelay.createDefault<CameraTarget>(CameraTarget.Default.create())

    private val component get() = (application as App).component!!

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, so that a restored home is filled too.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f is UserMapFragment) component.inject(f)
            }

            // After BaseFragment.onAttach, which hands out the app's view model factory.
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) = component.injectMapScreen(f)
        }, true)
        super.onCreate(savedInstanceState)
        if (BrandingConfig.getInstance().brandingData.isLoginRequired && !component.userManager.isLoggedIn()) {
            InitializationError(WelcomeActivity.createIntent(this)).launch(this).subscribe()
            return
        }
        setContentView(R.layout.activity_maps)
        drawer = findViewById(R.id.drawer_layout)
        mapView = findViewById(R.id.map_view)
        overlayLayout = findViewById(R.id.overlay_layout)
        lifecycle.addObserver(mapView.lifecycleListener)
        mapView.defaultPosition = BrandingConfig.getInstance().brandingData.defaultLocation.toGeoPoint()

        findViewById<View>(R.id.navigation_button).setOnClickListener { drawer.openDrawer(GravityCompat.START) }
        setupNavigation(findViewById(R.id.navigation_view))

        cameraHandler = UserPositionTargetHandler(
            LocationProvider.from(this), PermissionManager(this), CurrentLocationProvider(LocationProvider.from(this)), this
        )
        val centerButton = findViewById<View>(R.id.center_button)
        val mapEvents = ViewModelProvider(this).get(MapEventViewModel::class.java)
        centerButton.setOnClickListener {
            mapEvents.setFollowingLocation(true)
            moveCamera(CameraTarget.Default.create())
            cameraHandler.requestCentering()
        }
        disposables += mapView.displayMap.toObservable()
            .switchMap { map -> followCameraTargets(map, mapEvents.followingLocation) }
            // Shown as the button's state; it stays tappable, also after the user moved the map.
            .subscribe { centerButton.isActivated = it.canCenter }
        val screens = FragmentTypeListener(MapBaseFragment::class.java)
        supportFragmentManager.registerFragmentLifecycleCallbacks(screens, true)
        // The map's padding and My position keep above the bottom card of the newest map screen
        // that holds no other, as the screen reports it.
        disposables += Observables.combineLatest(mapView.displayMap.toObservable(), screens.fragments.switchMap { all ->
            all.lastOrNull { screen -> all.none { it.parentFragment === screen } }?.edgeObservable ?: Observable.just(Inset(0, MapInsets.NONE))
        }).subscribe { (map, inset) ->
            centerButton.translationY = -inset.insets.bottom.toFloat()
            map.setInsets(inset.insets)
        }
        // My position shows where the newest screen allows the map's controls.
        disposables += screens.fragments.switchMap { all ->
            (all.lastOrNull { it is MapCallbacks } as MapCallbacks?)?.let {
                Observables.combineLatest(it.shouldShowMapControls(), it.mapUiSettings()) { show, ui -> show && ui.showControls }
            } ?: Observable.just(true)
        }.subscribe { centerButton.isVisible = it }
        // What the screens show on the map: their elements, each drawn once while the list stands.
        disposables += Observables.combineLatest(mapView.displayMap.toObservable(), screens.fragments.switchMap { all ->
            latestOf<List<MapElement>>(all) { (it as? OrderItem)?.mapElements() ?: (it as? MapCallbacks)?.mapElements() ?: (it as? MarkerProvider)?.getVehicleMarkers() ?: Observable.just(emptyList()) }
        }).observeOn(AndroidSchedulers.mainThread()).switchMap { (map, elements) ->
            Observable.using({ elements.flatten().filterIsInstance<MapMarker>().map(map::addMarker) }, { Observable.never<Unit>() }, { it.forEach(MarkerHandle::remove) })
        }.subscribe()
        // The top bar: the newest status text (or the search for the start), a lost connection and an
        // inaccurate location; its space goes to the screens that ask for it.
        val topBar = findViewById<View>(R.id.top_bar)
        val statusLine = findViewById<TextView>(R.id.map_status)
        val errorView = findViewById<MapErrorView>(R.id.map_error)
        val accuracyView = findViewById<LocationAccuracyView>(R.id.location_accuracy)
        disposables += screens.fragments.switchMap { all -> Observables.combineLatest(latestOf(all) { it.statusTextRelay }, latestOf(all) { it.locationStatusRelay() }) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (texts, searches) ->
                val searching = LocationSearchStatus.Searching in searches
                bindText(statusLine, if (searching) Text.Resource(R.string.home_searching_location) else texts.lastOrNull { it !is Text.Empty } ?: Text.Empty)
                accuracyView.setBlocked(searching)
            }
        disposables += screens.fragments.switchMap { all -> latestOf(all) { it.connectionRelay.startWith(ConnectionState.Connected) } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errorView.setError(if (ConnectionState.Disconnected in it) Text.Resource(R.string.home_connection_lost) else Text.Empty) }
        disposables += screens.fragments.switchMap { all -> latestOf(all) { it.warnings } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (Warning.InaccurateLocation in it) accuracyView.updateFromLocation(false) else accuracyView.hide() }
        disposables += Observables.combineLatest(screens.fragments, topBar.layoutChanges().startWith(Unit))
            // After the screens' own start (MapBaseFragment pads them below the menu).
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (all, _) -> all.filterIsInstance<MapUiHandler.Listener>().forEach { it.onTopInsetChanged(topBar.bottom) } }
        disposables += mapView.displayMap.toObservable()
            .switchMap { map -> map.cameraPositions.map { map.holder.projection } }
            .subscribe { overlayLayout.onProjectionChanged(it) }

        if (savedInstanceState == null) {
            val home = UserMapFragment.newInstance(component.sessionStore.getUserId().orEmpty())
            supportFragmentManager.beginTransaction().add(R.id.user_map, home).commitNow()
            home.handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        (supportFragmentManager.findFragmentById(R.id.user_map) as? UserMapFragment)?.handleIntent(intent)
    }

    /** The home handles the back press first (the order goes back one step); else the app is left. */
    override fun onBackPressed() {
        if ((supportFragmentManager.findFragmentById(R.id.user_map) as? UserMapFragment)?.onBackPressed() != true) super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::mapView.isInitialized) mapView.lifecycleListener.onSaveInstanceState(outState)
    }

    /** Sends the map's camera to [target]. */
    fun moveCamera(target: CameraTarget) = cameraTargets.accept(target)

    /** The latest of [of] of each of [screens], in their order. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> latestOf(screens: List<MapBaseFragment>, of: (MapBaseFragment) -> Observable<out T>): Observable<List<T>> =
        if (screens.isEmpty()) Observable.just(emptyList()) else Observable.combineLatest(screens.map(of)) { values -> values.map { it as T } }

    /**
     * The user's position is followed by the camera handler while [following]; other targets are
     * moved to once, and their zoom is kept for the user's position.
     */
    private fun followCameraTargets(map: DisplayMap, following: Observable<Boolean>): Observable<CameraStatus> = cameraTargets
        .scan { last, target -> if (target === CameraTarget.Last) last else target }
        .distinctUntilChanged()
        .doOnNext { if (it is CameraTarget.Positioned) cameraHandler.updateCameraZoom(it) }
        .switchMap { target ->
            when (target) {
                is CameraTarget.Point -> map.moveCamera(MapCameraUpdate.AddressStateUpdate(target.position, target.zoomLevel, target.animate))
                    .andThen(Observable.just(CameraStatus(canCenter = true)))
                is CameraTarget.Bounds -> map.moveCamera(MapCameraUpdate.Bounds(target.bounds, target.padding, target.zoomLevel))
                    .andThen(Observable.just(CameraStatus(canCenter = true)))
                else -> following.distinctUntilChanged().switchMap { if (it) cameraHandler.observeCameraStatus(map) else Observable.just(CameraStatus(canCenter = true)) }
            }
        }

    /** The drawer: the signed-in user on top, then the menu. */
    private fun setupNavigation(navigation: NavigationView) {
        val header = NavigationHeaderUserView(this, null)
        navigation.addHeaderView(header)
        disposables += component.userManager.getSession().getUserRepository().userState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { header.setUserData(it) }
        // The menu's screens join their entries as they come into the build.
        navigation.setNavigationItemSelectedListener {
            drawer.closeDrawers()
            when (it.itemId) {
                R.id.menu_history -> startActivity(eu.syrelio.features.menu.history.list.HistoryListActivity.newIntent(this))
                R.id.menu_favorite_places -> startActivity(BookmarksActivity.createIntent(this, null, true))
                R.id.menu_favorite_drivers -> startActivity(FavoriteDriverActivity.createIntent(this))
                R.id.menu_payment -> startActivity(PaymentActivity.createIntent(this, false))
                R.id.menu_profile -> startActivity(if (component.userManager.isLoggedIn()) ProfileOverviewActivity.createIntent(this)
                    else RegisterSignInActivity.createPlainIntent(this))
                R.id.menu_help -> startActivity(HelpActivity.newIntent(this))
                R.id.menu_terms -> startActivity(TermsListActivity.newIntent(this))
                R.id.menu_language -> startActivity(Intent(this, ChangeLocaleActivity::class.java))
                R.id.menu_debug_settings -> startActivity(DebugSettingsActivity.createIntent(this))
            }
            true
        }
    }
}
