package eu.syrelio.di.app

import android.content.Context
import android.preference.PreferenceManager
import androidx.lifecycle.ViewModel
import androidx.room.Room
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.client.taxibackend.TaxiBackendApiFactory
import eu.syrelio.common.brandingconfig.BrandingConfig
import eu.syrelio.common.cache.CacheFactory
import eu.syrelio.common.data.JsonLoader
import eu.syrelio.common.network.InternetConnection
import eu.syrelio.common.session.SessionCleaner
import eu.syrelio.common.settings.AppSettings
import eu.syrelio.data.user.UserRepository
import eu.syrelio.di.viewmodel.ViewModelFactory
import eu.syrelio.features.login.password.set.PasswordSettings
import eu.syrelio.features.login.smscode.SmsDispatcher
import eu.syrelio.network.auth.HeaderProvider
import eu.syrelio.services.messaging.MessagingCallback
import eu.syrelio.services.messaging.MessagingServiceComponent
import eu.syrelio.services.messaging.MessagingServiceComponentProvider
import eu.syrelio.session.UserSession
import eu.syrelio.storage.AppDatabase
import eu.syrelio.storage.AppPreferences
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

    @Suppress("DEPRECATION")
    val serverUrlStore: ServerUrlStore = PreferenceSettingsStore(context, PreferenceManager.getDefaultSharedPreferences(context))
    val sessionStore = SessionStore(context)

    private lateinit var users: UserManager
    val moshi = MoshiFactory.create(Provider { users.getSession().getUserRepository() })
    val userManager = UserManager(context, sessionStore, moshi, Provider { taxiBackendApi }).also { users = it }

    val headerProvider = HeaderProvider(sessionStore, serverUrlStore)

    /** Built on first use, for the server URL set by then. */
    val taxiBackendApi: TaxiBackendApi by lazy {
        TaxiBackendApiFactory.create(serverUrlStore, sessionStore, headerProvider, moshi)
    }

    val jsonLoader = JsonLoader(context, moshi)
    val brandingConfig: BrandingConfig = BrandingConfig.init(jsonLoader)

    val database: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "taxi.db").build()

    val cacheFactory = CacheFactory(File(context.cacheDir, "stores"), moshi)
    val internetConnection = InternetConnection(context)
    val appPreferences = AppPreferences(context)
    val appSettings = AppSettings(context)
    val viewModelFactory = ViewModelFactory(emptyMap<Class<out ViewModel>, Provider<ViewModel>>())
    val smsDispatcher = SmsDispatcher()
    val passwordSettings = PasswordSettings(context.getSharedPreferences("password_settings", Context.MODE_PRIVATE))

    private val messagingServiceComponent =
        MessagingServiceComponent(MessagingCallback(context, userManager, Provider { taxiBackendApi }))

    override fun messagingServiceComponent(): MessagingServiceComponent = messagingServiceComponent

    fun taxiBackendApi(): TaxiBackendApi = taxiBackendApi

    fun getBackendApi(): TaxiBackendApi = taxiBackendApi

    fun storageComponent(): AppComponent = this

    fun repositoryComponent(): AppComponent = this

    fun getComponent(): AppComponent = this

    fun loginSettings(): AppComponent = this

    fun loginComponent(): AppComponent = this

    fun passwordSettings(): PasswordSettings = passwordSettings

    fun sessionStore(): SessionStore = sessionStore

    fun sessionCleaner(): SessionCleaner = userManager.getSession().sessionCleaner()

    fun userSession(): UserSession = userManager.getSession()

    fun getUserSession(): UserSession = userManager.getSession()

    fun userRepository(): UserRepository = userManager.getSession().getUserRepository()

    fun getUserRepository(): UserRepository = userRepository()
}
