/*
 * Lets a resource through only when its draft is present and the draft's products field holds a
 * non-null value; a null at any level fails.
 */
package eu.syrelio.features.maps.order.product

import eu.syrelio.resource.Resource
import eu.syrelio.features.maps.order.OrderDraft
import io.reactivex.functions.Predicate

internal object HasProductsFilter : Predicate<Resource<OrderDraft>> {

    override fun test(result: Resource<OrderDraft>): Boolean {
        return result.value?.products?.value != null
    }

}
