/*
 * Builds the app's services by hand in one object. Plain properties are initialized in declaration
 * order and read the ones above them, while the backend API, the maps client and the services on
 * top of it are lazy and are created on first access. Screens don't receive dependencies through
 * constructors: they call one of the inject methods or injectMapScreen, which check the concrete
 * class and assign fields. Per-user objects such as the user repository and session cleaner are
 * fetched from userManager's current session on each call, while every property here is a single
 * instance for the component's lifetime.
 */
package eu.syrelio.di.app

import android.content.Context
import android.preference.PreferenceManager
import androidx.lifecycle.ViewModel
import androidx.room.Room
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.client.taxibackend.TaxiBackendApiFactory
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.common.base.BaseActivity2
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.cache.CacheFactory
import eu.syrelio.common.data.JsonLoader
import eu.syrelio.common.network.InternetConnection
import eu.syrelio.common.session.SessionCleaner
import eu.syrelio.common.settings.AppSettings
import eu.syrelio.data.user.UserRepository
import eu.syrelio.di.viewmodel.ViewModelFactory
import eu.syrelio.features.maps.CheckDialogDataUseCase
import eu.syrelio.features.maps.HomeViewModel
import eu.syrelio.features.maps.LoadingViewModel
import eu.syrelio.features.maps.OrderUseCase
import eu.syrelio.features.maps.order.OrderViewModel
import eu.syrelio.features.maps.UserMapFragment
import androidx.fragment.app.Fragment
import eu.syrelio.features.maps.active.ActiveOrderFragment
import eu.syrelio.features.maps.active.EnRouteAnimator
import eu.syrelio.features.maps.active.OrderMessageActivity
import eu.syrelio.features.maps.active.overlay.OverlayAdapter
import eu.syrelio.features.map.DisplayMapView
import eu.syrelio.features.maps.order.OrderManager
import eu.syrelio.features.greeting.GreetingHandler
import eu.syrelio.features.maps.MapEventViewModel
import eu.syrelio.features.maps.MapNavigationViewModel
import eu.syrelio.features.maps.OverlayListener
import eu.syrelio.features.maps.order.LocationPresenter
import eu.syrelio.features.maps.order.OrderFragment
import eu.syrelio.features.maps.order.OrderFragmentLocationResolver
import eu.syrelio.features.maps.order.CurrentLocationResolver
import eu.syrelio.features.maps.order.DeepLinkResolutionFragment
import eu.syrelio.features.maps.order.OrderPartFragment
import eu.syrelio.features.maps.order.ShareOrderHolder
import eu.syrelio.features.maps.order.adapter.OrderMapAdapter
import eu.syrelio.features.maps.order.product.ProductPickerFragment
import eu.syrelio.features.maps.order.product.TutorialHelper
import eu.syrelio.features.maps.order.target.CabPresenter
import eu.syrelio.features.maps.order.target.DestinationSelectionFragment
import eu.syrelio.features.maps.order.target.RecentsViewModel
import eu.syrelio.features.maps.order.product.ProductMapper
import eu.syrelio.R
import eu.syrelio.features.maps.active.OrderViewModel as ActiveOrderViewModel
import eu.syrelio.features.maps.rating.PromptStorage
import eu.syrelio.features.maps.rating.RateAppFragment
import eu.syrelio.features.maps.rating.RateOrderFragment
import eu.syrelio.features.maps.rating.RateOrderViewModel
import eu.syrelio.features.review.CallbackRunner
import eu.syrelio.features.maps.active.OrderMessageViewModel
import eu.syrelio.features.migration.Migration
import eu.syrelio.features.migration.MigrationPreferences
import eu.syrelio.features.migration.UpdateReceiver
import eu.syrelio.features.poi.PoiRepository
import eu.syrelio.features.route.RouteService
import eu.syrelio.geocoding.GeoCodingService
import eu.syrelio.maps.api.GoogleMapsApi
import eu.syrelio.features.attribution.Attribution
import eu.syrelio.features.business.CostCenterCreationActivity
import eu.syrelio.features.business.CostCenterSelectionActivity
import eu.syrelio.features.login.password.set.PasswordSettings
import eu.syrelio.features.login.smscode.SmsDispatcher
import eu.syrelio.network.auth.HeaderProvider
import eu.syrelio.services.messaging.MessagingCallback
import eu.syrelio.services.messaging.MessagingServiceComponent
import eu.syrelio.services.messaging.MessagingServiceComponentProvider
import eu.syrelio.session.UserSession
import eu.syrelio.storage.AppDatabase
import com.squareup.moshi.Types
import eu.syrelio.api.model.Bookmark
import eu.syrelio.common.cache.CachedStore
import eu.syrelio.features.location.LocationProvider
import eu.syrelio.features.maps.address.AddressSelectionActivity
import eu.syrelio.features.maps.address.AddressSelectionViewModel
import eu.syrelio.features.maps.address.SaveRecentLocationUseCase
import eu.syrelio.features.maps.address.UpdateFavoritesUseCase
import eu.syrelio.features.places.icons.PlacesIcons
import eu.syrelio.data.local.OrderRepository
import eu.syrelio.features.menu.history.preorder.PreOrderViewModel
import eu.syrelio.features.menu.history.list.AccessVerifier
import eu.syrelio.features.menu.history.list.HistoryListActivity
import eu.syrelio.features.menu.history.preorder.PreOrderDetailActivity
import eu.syrelio.features.menu.history.detail.RouteAdapter
import eu.syrelio.storage.AppPreferences
import eu.syrelio.storage.DefaultOptionsStore
import eu.syrelio.storage.PreferenceSettingsStore
import eu.syrelio.storage.ServerUrlStore
import eu.syrelio.storage.SessionStore
import eu.syrelio.user.UserManager
import java.io.File
import javax.inject.Provider

/**
 * The app's object graph, written by hand: it creates each service once and hands it out under
 * every name its callers use. The callers' `@Inject` fields are filled from here.
 */
class AppComponent(context: Context) : MessagingServiceComponentProvider {

    /**
     * The server URL store reads the app's default preferences file; PreferenceManager from
     * android.preference is deprecated, which the suppression silences.
     */
    @Suppress("DEPRECATION")
    val serverUrlStore: ServerUrlStore = PreferenceSettingsStore(context, PreferenceManager.getDefaultSharedPreferences(context))
    val sessionStore = SessionStore(context)

    /**
     * Filled by the also on userManager's line. Until then, calling the Provider given to moshi
     * throws UninitializedPropertyAccessException, so nothing may ask moshi's provider for a user
     * repository during construction.
     */
    private lateinit var users: UserManager
    val moshi = MoshiFactory.create(Provider { users.getSession().getUserRepository() })
    /**
     * Provider { taxiBackendApi } defers reading the lazy API, which needs moshi and
     * headerProvider. Invoking it inside UserManager's constructor would read headerProvider
     * before it is assigned.
     */
    val userManager = UserManager(context, sessionStore, moshi, Provider { taxiBackendApi }).also { users = it }

    val headerProvider = HeaderProvider(sessionStore, serverUrlStore)

    /** Built on first use, for the server URL set by then. */
    val taxiBackendApi: TaxiBackendApi by lazy {
        // Kotlin's default lazy is synchronized, so concurrent first accesses still build a single
        // instance.
        TaxiBackendApiFactory.create(context, serverUrlStore, sessionStore, headerProvider, moshi)
    }

    val jsonLoader = JsonLoader(context, moshi)
    val brandingConfig: BrandingConfig = BrandingConfig.init(jsonLoader)

    /**
     * build only configures Room: taxi.db is opened on the first query. Room rejects queries on
     * the main thread unless allowMainThreadQueries is set, and it is not set here.
     */
    val database: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "taxi.db").build()

    /**
     * Cache files go under cacheDir/stores, a directory Android may empty when storage runs low.
     */
    val cacheFactory = CacheFactory(File(context.cacheDir, "stores"), moshi)
    val internetConnection = InternetConnection(context)
    val appPreferences = AppPreferences(context)
    val appSettings = AppSettings(context)
    /**
     * A private preferences file of its own, separate from the default one that holds the server
     * URL.
     */
    val defaultOptionsStore = DefaultOptionsStore(context.getSharedPreferences("default_options", Context.MODE_PRIVATE), moshi)
    /**
     * Each Provider builds a new view model when the factory asks for one. The lambdas read
     * routeService and database only then, so the lazy routeService is first touched when an
     * OrderViewModel is created, not here.
     */
    val viewModelFactory = ViewModelFactory(mapOf<Class<out ViewModel>, Provider<ViewModel>>(
        HomeViewModel::class.java to Provider { HomeViewModel(taxiBackendApi, PromptStorage(context)) },
        LoadingViewModel::class.java to Provider { LoadingViewModel() },
        OrderViewModel::class.java to Provider { OrderViewModel(taxiBackendApi, routeService, defaultOptionsStore) },
        PreOrderViewModel::class.java to Provider { PreOrderViewModel(taxiBackendApi, ProductMapper()) },
        OrderMessageViewModel::class.java to Provider { OrderMessageViewModel() },
        MapEventViewModel::class.java to Provider { MapEventViewModel() },
        MapNavigationViewModel::class.java to Provider { MapNavigationViewModel() },
        RecentsViewModel::class.java to Provider { RecentsViewModel(taxiBackendApi, database.getLocationDao()) }
    ))
    val attribution = Attribution()
    val smsDispatcher = SmsDispatcher()
    val passwordSettings = PasswordSettings(context.getSharedPreferences("password_settings", Context.MODE_PRIVATE))

    /**
     * Built eagerly, but its callback gets taxiBackendApi through a Provider, so the API is still
     * created only on first use.
     */
    private val messagingServiceComponent =
        MessagingServiceComponent(MessagingCallback(context, userManager, Provider { taxiBackendApi }))

    /**
     * Always the same instance, created during construction.
     */
    override fun messagingServiceComponent(): MessagingServiceComponent = messagingServiceComponent

    /** Where Google's geocoding and directions services are; read when they are first used. */
    var googleApiUrl = GoogleMapsApi.BASE_URL
    /**
     * geoCodingService and routeService share this one client, so whichever of them is used first
     * fixes the URL for both.
     */
    private val googleMapsApi by lazy { GoogleMapsApi.create(googleApiUrl, moshi) }
    val geoCodingService by lazy { GeoCodingService(googleMapsApi) }
    val routeService by lazy { RouteService(googleMapsApi) }
    /**
     * The lambda looks up the user repository each time OrderUseCase calls it, so it follows the
     * session that is current at that moment.
     */
    val orderUseCase by lazy { OrderUseCase(taxiBackendApi) { userRepository() } }

    /**
     * Not cached: every call returns a new PoiRepository over the same geocoding service.
     */
    fun poiRepository() = PoiRepository(geoCodingService)

    /** Keeps an order while the user signs up or confirms the phone number. */
    val shareOrderHolder = ShareOrderHolder()

    val orderRepository = OrderRepository()

    fun getStorage(): AppComponent = this

    /**
     * Declared after most properties, so their initializers must use the constructor's context
     * instead; this field is still null while they run. The inject methods, which run after
     * construction, use it.
     */
    private val appContext = context.applicationContext

    /** The migrations by number that an update runs (see UpdateReceiver); none so far. */
    var migrations: Map<Int, Provider<Migration>> = emptyMap()

    /** dagger-android's injectors for the classes that call AndroidInjection.inject. */
    val androidInjectors = mapOf<Class<*>, Provider<AndroidInjector.Factory<*>>>(
        UpdateReceiver::class.java to Provider { AndroidInjector.Factory<UpdateReceiver> { AndroidInjector<UpdateReceiver> { inject(it) } } })

    /**
     * migrations is read at call time, so a map assigned to it later reaches only receivers
     * injected after that. Each call also wraps the migrations preferences file in a new
     * MigrationPreferences.
     */
    fun inject(receiver: UpdateReceiver) {
        receiver.migrations = migrations
        receiver.preferences = MigrationPreferences(appContext.getSharedPreferences("migrations", Context.MODE_PRIVATE))
    }

    fun inject(fragment: UserMapFragment) {
        // An injector built from empty maps has no factory for any class, so it can inject no
        // child object.
        fragment.injector = DispatchingAndroidInjector_Factory.newInstance(emptyMap(), emptyMap())
        fragment.checkDialogDataUseCase = CheckDialogDataUseCase(appContext)
    }

    /**
     * Activities not matched below fall through the when and receive nothing.
     */
    fun inject(activity: BaseActivity2) {
        when (activity) {
            is CostCenterSelectionActivity -> activity.apply {
                // The !! throws when no user id is stored, so the cost-center screens need a
                // signed-in session when they are injected.
                userId = sessionStore.getUserId()!!; costCenterDao = database.getCostCenterDao(); apiService = taxiBackendApi
            }
            is CostCenterCreationActivity -> activity.apply {
                userId = sessionStore.getUserId()!!; costCenterDao = database.getCostCenterDao(); service = taxiBackendApi
            }
            is eu.syrelio.features.stationselection.StationSelectionActivity -> activity.apply {
                // PermissionManager gets the activity itself, while the other objects in this
                // branch get the application context.
                permissionManager = eu.syrelio.features.maps.PermissionManager(this)
                userLocationRepository = eu.syrelio.features.maps.UserLocationRepository(LocationProvider(appContext))
                preferences = eu.syrelio.features.stationselection.Preferences(appContext)
            }
        }
    }

    /** The map home's child screens, once attached: their services and the view models of their order. */
    fun injectMapScreen(fragment: Fragment) {
        // Runs before the when, so an OrderPartFragment that also matches a case below gets its
        // map as well. The hosting activity must contain a DisplayMapView with id map_view;
        // otherwise findViewById returns null and reading displayMap throws.
        if (fragment is OrderPartFragment) fragment.map = fragment.requireActivity().findViewById<DisplayMapView>(R.id.map_view).displayMap
        when (fragment) {
            is OrderFragment -> fragment.apply {
                orderMapAdapter = OrderMapAdapter()
                // Registered recursively on the child fragment manager, so the listener also sees
                // fragments nested more than one level deep.
                overlayListener = OverlayListener().also { childFragmentManager.registerFragmentLifecycleCallbacks(it, true) }
                orderUseCase = this@AppComponent.orderUseCase
                // orEmpty yields an empty id when nobody is signed in, whereas the cost-center
                // screens throw in that case.
                userId = sessionStore.getUserId().orEmpty()
                userRepository = userRepository()
                geoCoder = geoCodingService
                shareOrderHolder = this@AppComponent.shareOrderHolder
                // Because this is a Provider, each call creates a new resolver with its own
                // LocationProvider.
                startLocationResolver = Provider { OrderFragmentLocationResolver(LocationProvider(appContext), geoCodingService) }
            }
            is DestinationSelectionFragment -> fragment.apply {
                greetingHandler = GreetingHandler(appContext, userRepository())
                brandingData = brandingConfig.brandingData
                geoCodingService = this@AppComponent.geoCodingService
                internetConnection = this@AppComponent.internetConnection
                userManager = this@AppComponent.userManager
                userRepository = userRepository()
                cabPresenter = CabPresenter()
                locationPresenter = LocationPresenter(LocationProvider(appContext))
            }
            is DeepLinkResolutionFragment -> fragment.apply {
                geoCodingService = this@AppComponent.geoCodingService
                internetConnection = this@AppComponent.internetConnection
                currentLocationResolver = CurrentLocationResolver(LocationProvider(appContext), this@AppComponent.geoCodingService)
            }
            is ProductPickerFragment -> fragment.apply {
                tutorialHelper = TutorialHelper(appContext.getSharedPreferences("tutorial", Context.MODE_PRIVATE))
                cabPresenter = CabPresenter()
                internetConnection = this@AppComponent.internetConnection
                mapper = ProductMapper()
            }
            is ActiveOrderFragment -> {
                // The id is read from the fragment's arguments under the key id and captured by
                // the view model provider. requireArguments throws if the fragment has no
                // arguments, and a missing key gives an empty id.
                val orderId = fragment.requireArguments().getString("id").orEmpty()
                fragment.viewModelFactory = viewModelFactory.plus(ActiveOrderViewModel::class.java, Provider { ActiveOrderViewModel(taxiBackendApi, orderId) })
                fragment.apiService = taxiBackendApi
                fragment.optionMapper = ProductMapper()
                fragment.userRepository = userRepository()
                fragment.enRouteAnimator = EnRouteAnimator()
                fragment.connection = internetConnection
                fragment.overlayAdapter = OverlayAdapter(fragment.overlayVisibility())
                fragment.appPreferences = appPreferences
                fragment.orderManager = OrderManager()
                // The same lookup as for OrderPartFragment above, so map_view must exist in the
                // activity here too.
                fragment.map = fragment.requireActivity().findViewById<DisplayMapView>(R.id.map_view).displayMap
            }
            is RateOrderFragment -> {
                // For this screen the argument key is orderId, not id as for the active order.
                val orderId = fragment.requireArguments().getString("orderId").orEmpty()
                fragment.viewModelFactory = viewModelFactory.plus(RateOrderViewModel::class.java, Provider { RateOrderViewModel(taxiBackendApi, orderId) })
                fragment.apiService = taxiBackendApi
                fragment.settings = PromptStorage(appContext)
                // Built with the hosting activity rather than the application context, so it is
                // tied to that activity.
                fragment.review = CallbackRunner(fragment.requireActivity())
            }
            is eu.syrelio.features.maps.order.mandatory.MandatoryScheduleOptionFragment -> fragment.apiService = taxiBackendApi
            is RateAppFragment -> {
                fragment.backendClient = taxiBackendApi
                fragment.promptStorage = PromptStorage(appContext)
            }
        }
    }

    /**
     * Start and destination get separate AddressSelectionViewModel instances over the same
     * geocoding service.
     */
    fun inject(activity: AddressSelectionActivity) = activity.apply {
        startAddressPresenter = AddressSelectionViewModel(this@AppComponent.geoCodingService)
        destinationAddressPresenter = AddressSelectionViewModel(this@AppComponent.geoCodingService)
        rxLocation = LocationProvider(appContext); geoCodingService = this@AppComponent.geoCodingService
        recentLocationDao = database.getLocationDao(); poiRepository = poiRepository()
        saveRecentLocationUseCase = SaveRecentLocationUseCase(database)
        updateFavoritesUseCase = UpdateFavoritesUseCase(taxiBackendApi, database)
        // Runs only after every field above has been assigned.
        setupController(PlacesIcons())
    }

    /** The favourite places, cached as the places screen loads them. */
    fun bookmarksStore(): CachedStore<List<Bookmark>> =
        cacheFactory.create("bookmarks.cache", Types.newParameterizedType(List::class.java, Bookmark::class.java))

    fun inject(activity: OrderMessageActivity) {
        activity.apiService = taxiBackendApi
    }

    /**
     * This and getBackendApi return the lazy property, so either call builds the API on first use.
     */
    fun taxiBackendApi(): TaxiBackendApi = taxiBackendApi

    fun getBackendApi(): TaxiBackendApi = taxiBackendApi

    /**
     * Like getStorage, repositoryComponent, getComponent, loginSettings and loginComponent, this
     * returns the component itself.
     */
    fun storageComponent(): AppComponent = this

    fun repositoryComponent(): AppComponent = this

    fun getComponent(): AppComponent = this

    fun loginSettings(): AppComponent = this

    fun loginComponent(): AppComponent = this

    fun passwordSettings(): PasswordSettings = passwordSettings

    fun sessionStore(): SessionStore = sessionStore

    /**
     * Each call asks userManager for its current session, so callers get the cleaner of whichever
     * session is active at that moment.
     */
    fun sessionCleaner(): SessionCleaner = userManager.getSession().sessionCleaner()

    fun userSession(): UserSession = userManager.getSession()

    fun getUserSession(): UserSession = userManager.getSession()

    /**
     * Looked up on each call rather than stored, for the same reason as the session cleaner.
     */
    fun userRepository(): UserRepository = userManager.getSession().getUserRepository()

    fun getUserRepository(): UserRepository = userRepository()

    /** The screens built on [BaseActivity] that take services from here. */
    fun inject(activity: BaseActivity) {
        // Subclasses not listed fall through and get nothing.
        when (activity) {
            is HistoryListActivity -> activity.verification = AccessVerifier(userManager)
            is PreOrderDetailActivity -> activity.apply {
                // RouteAdapter receives the activity itself. routeService is lazy, and this may be
                // its first use, which also creates the shared maps client.
                routeAdapter = RouteAdapter(this, routeService); apiService = taxiBackendApi; userRepository = userRepository()
            }
        }
    }
}
