package eu.syrelio.session

import eu.syrelio.common.session.SessionCleaner
import eu.syrelio.data.user.UserRepository

/**
 * What belongs to the signed-in account: its user and the way to end the session.
 */
class UserSession(private val userRepository: UserRepository, private val sessionCleaner: SessionCleaner) {

    fun userStore(): UserRepository = userRepository

    fun getUserRepository(): UserRepository = userRepository

    fun sessionCleaner(): SessionCleaner = sessionCleaner

    fun getSessionCleaner(): SessionCleaner = sessionCleaner
}
