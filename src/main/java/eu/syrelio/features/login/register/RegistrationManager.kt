package eu.syrelio.features.login.register

/**
 * The registration form's draft, kept while the app runs so that switching between sign-in and
 * registration does not lose it.
 */
class RegistrationManager private constructor() {

    var firstName: String? = null
    var lastName: String? = null
    var phoneNumber: String? = null
    var email: String? = null
    var password: String? = null
    var phoneCode: String? = null

    fun clear() {
        firstName = null
        lastName = null
        phoneNumber = null
        email = null
        password = null
        phoneCode = null
    }

    companion object {
        private val instance = RegistrationManager()

        @JvmStatic
        fun getInstance(): RegistrationManager = instance
    }
}
