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
 * Sends an order. A product that asks for a verified phone number is refused while the user's
 * is not verified ([PhoneNumberNotVerifiedException]); without a signed-in user, any product
 * condition asks for registration first ([ConditionsNotSatisfiedException]).
 */
class OrderUseCase(private val api: TaxiBackendApi, private val userRepository: () -> UserRepository) {

    data class Data(val product: Product, val options: Map<String, OptionValue>)

    operator fun invoke(data: Data): Observable<Resource<Order>> = Observable.defer {
        val condition = data.product.conditions
        val user = userRepository().getUser().data
        when {
            condition.requiredStatus == UserStatus.NONE -> send(data)
            user == null -> Observable.error(ConditionsNotSatisfiedException(condition.requiredStatus))
            condition.requiredStatus == UserStatus.PHONE_NUMBER_VERIFIED && !user.isPhoneNumberVerified ->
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
