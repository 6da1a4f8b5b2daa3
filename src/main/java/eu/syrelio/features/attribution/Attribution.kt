package eu.syrelio.features.attribution

import com.jakewharton.rxrelay2.BehaviorRelay

/** What is known of where the install came from; empty until a link has told it. */
class Attribution {

    val registration: BehaviorRelay<RegistrationData> = BehaviorRelay.create()
}
