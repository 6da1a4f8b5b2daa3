/*
 * Serializable sealed base for product options: shared metadata plus a nullable typed value.
 * hasValue, overridable, reports whether that value is non-null.
 */
package eu.syrelio.api.model.order

import java.io.Serializable

sealed class ProductOption<T> (
    open val id: String,
    val type: String,
    open val changeRequiresReload: Boolean,
    open val isReadonly: Boolean,
    open val isMandatory: Boolean,
    open val title: String,
    open val view: OptionView,
    open val icon: String?,
    open val value: T?
) : Serializable {

    open fun hasValue() = value != null

}
