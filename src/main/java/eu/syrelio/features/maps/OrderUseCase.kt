package eu.syrelio.features.maps

import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.NewOrder
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.Order
import eu.syrelio.api.model.order.Product
import eu.syrelio.api.model.order.UserStatus
import eu.syrelio.data.user.UserRepository
import eu.syrelio.resource.Resource
import io.reactivex.Observable

/**
 * Sends an order. A product that asks for a phone number, or a verified one, is refused while the
 * user has none: the user's data is asked for first ([ConditionsNotSatisfiedException]). One that
 * asks for a verified number is refused while the user's is not verified, and one that asks for a
 * complete profile while the user's name and number are missing ([PhoneNumberNotVerifiedException]).
 */
class OrderUseCase(private val api: TaxiBackendApi, private val userRepository: () -> UserRepository) {

    data class Data(val product: Product, val options: Map<String, OptionValue>)

    operator fun invoke(data: Data): Observable<Resource<Order>> = Observable.defer {
        val condition = data.product.conditions
        val status = condition.requiredStatus
        val user = userRepository().getUser().data
        val phoneAsked = status == UserStatus.PHONE_NUMBER || status == UserStatus.PHONE_NUMBER_VERIFIED
        when {
            phoneAsked && user?.userPhoneNumber?.number.isNullOrBlank() -> Observable.error(ConditionsNotSatisfiedException(status))
            status == UserStatus.PHONE_NUMBER_VERIFIED && !user!!.isPhoneNumberVerified ||
                status == UserStatus.COMPLETE_PROFILE && user?.isContactIncomplete != false ->
                Observable.error(PhoneNumberNotVerifiedException(condition))
            else -> send(data)
        }
    }

    private fun send(data: Data): Observable<Resource<Order>> =
        api.createOrder(NewOrder(data.product.id, data.options.values.toList()))
            .map<Resource<Order>> { Resource.Success(it) }
            .toObservable()
            .startWith(Resource.Loading())
}
