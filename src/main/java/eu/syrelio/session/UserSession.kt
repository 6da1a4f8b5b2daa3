/*
 * Hands callers the signed-in account's backend API, user repository and session cleaner, each
 * under two or three names returning the same thing.
 */
package eu.syrelio.session

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.common.session.SessionCleaner
import eu.syrelio.data.user.UserRepository
import javax.inject.Provider

/**
 * What belongs to the signed-in account: its user and the way to end the session.
 */
class UserSession(
    private val userRepository: UserRepository,
    private val sessionCleaner: SessionCleaner,
    private val api: Provider<TaxiBackendApi>
) {

    /**
     * Each API getter calls the Provider anew; whether that yields one shared instance depends on
     * the Provider.
     */
    fun userService(): TaxiBackendApi = api.get()

    fun getUserApi(): TaxiBackendApi = api.get()

    fun getApi(): TaxiBackendApi = api.get()

    fun userStore(): UserRepository = userRepository

    fun getUserRepository(): UserRepository = userRepository

    fun sessionCleaner(): SessionCleaner = sessionCleaner

    fun getSessionCleaner(): SessionCleaner = sessionCleaner
}
