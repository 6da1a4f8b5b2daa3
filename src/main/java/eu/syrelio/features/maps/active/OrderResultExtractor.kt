/*
 * Function returning the ProductMapper's resource as it is, without unwrapping or checking its
 * data.
 */
package eu.syrelio.features.maps.active

import eu.syrelio.api.model.order.Order
import eu.syrelio.resource.Resource
import io.reactivex.functions.Function

object OrderResultExtractor : Function<ProductMapper, Resource<Order>> {
    override fun apply(ordering: ProductMapper): Resource<Order> = ordering.resource
}
