package eu.syrelio.features.maps.active

import android.os.Bundle
import eu.syrelio.api.model.order.ProductOption

/** Adds the changed option's id and type to a tracked event. */
fun Bundle.appendOptionTrackingParams(optionId: String?, option: ProductOption<*>) = OptionTrackingBlock(optionId, option)(this)
