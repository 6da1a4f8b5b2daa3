/*
 * Builds the app's dependency graph once in onCreate and publishes it in three ways: under several
 * field names, through getters that each read one service from it, and as a static instance. Every
 * accessor that goes through component!! throws NullPointerException if used before onCreate has
 * run.
 */
package eu.syrelio

import android.app.Application
import android.content.Context
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector_Factory
import dagger.android.HasAndroidInjector
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.common.cache.CacheFactory
import eu.syrelio.common.data.JsonLoader
import eu.syrelio.common.settings.AppSettings
import eu.syrelio.common.network.InternetConnection
import eu.syrelio.data.user.UserRepository
import eu.syrelio.di.app.AppComponent
import eu.syrelio.features.attribution.Attribution
import eu.syrelio.features.settings.locale.LocaleHelper
import eu.syrelio.services.messaging.HasMessagingServiceComponentProvider
import eu.syrelio.services.messaging.MessagingServiceComponentProvider
import eu.syrelio.status.OnlineStatusSource
import eu.syrelio.user.UserManager
import timber.log.Timber

/**
 * The application: owns the app's services (see [AppComponent]) and hands them to the screens.
 */
class App : Application(), HasAndroidInjector, HasMessagingServiceComponentProvider {

    @JvmField
    var component: AppComponent? = null

    /** The same component, under the other names callers use. */
    @JvmField
    var appComponent: AppComponent? = null

    @JvmField
    var injector: AppComponent? = null

    @JvmField
    var storageProvider: AppComponent? = null

    @JvmField
    var settingsComponent: AppComponent? = null

    @JvmField
    var userManager: UserManager? = null

    /** The user manager, under the name the sign-in screens use. */
    @JvmField
    var accountService: UserManager? = null

    @JvmField
    var attribution: Attribution? = null

    /**
     * Built on first use from the graph's injector map, so onCreate must have run by then; the
     * second map is empty.
     */
    private val androidInjector by lazy {
        DispatchingAndroidInjector_Factory.newInstance<Any>(component!!.androidInjectors, emptyMap())
    }

    /**
     * Runs before onCreate; every later call sees the context that LocaleHelper.wrap returns for
     * base.
     */
    override fun attachBaseContext(base: Context) = super.attachBaseContext(LocaleHelper.wrap(base))

    override fun onCreate() {
        super.onCreate()
        // From here on Timber log calls are written by a DebugTree.
        Timber.plant(Timber.DebugTree())
        // Set before the graph is built, so App.get() already works while AppComponent(this) runs.
        instance = this
        val graph = AppComponent(this)
        // All five component fields hold the same object, as do userManager and accountService.
        component = graph
        appComponent = graph
        injector = graph
        storageProvider = graph
        settingsComponent = graph
        userManager = graph.userManager
        accountService = graph.userManager
        attribution = graph.attribution
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector

    /**
     * The graph itself serves as the messaging service's component provider.
     */
    override fun messagingServiceComponentProvider(): MessagingServiceComponentProvider = component!!

    /**
     * apiService and the three getters below it all read taxiBackendApi from the graph.
     */
    val apiService: TaxiBackendApi get() = component!!.taxiBackendApi

    fun getTaxiBackendApi(): TaxiBackendApi = component!!.taxiBackendApi

    fun taxiBackendApi(): TaxiBackendApi = component!!.taxiBackendApi

    fun getBackendApi(): TaxiBackendApi = component!!.taxiBackendApi

    fun userManager(): UserManager = userManager!!

    fun userRepository(): UserRepository = component!!.userRepository()

    fun getUserStore(): UserRepository = component!!.userRepository()

    fun getAppSettings(): AppSettings = component!!.appSettings

    fun getJsonLoader(): JsonLoader = component!!.jsonLoader

    fun getCacheFactory(): CacheFactory = component!!.cacheFactory

    fun getCacheManager(): CacheFactory = component!!.cacheFactory

    fun getCacheProvider(): CacheFactory = component!!.cacheFactory

    /**
     * This getter and getInternetConnection read the same graph property, typed as
     * OnlineStatusSource or as InternetConnection.
     */
    fun getOnlineStatusSource(): OnlineStatusSource = component!!.internetConnection

    fun getInternetConnection(): InternetConnection = component!!.internetConnection

    companion object {
        /**
         * lateinit: calling getInstance or get before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        @JvmStatic
        fun get(): App = instance
    }
}
