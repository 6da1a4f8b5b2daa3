package eu.syrelio.features.attribution

/** The attribution of the install (the app id of the link it came from), sent with a registration. */
data class RegistrationData(val attribute: String)
