/*
 * Sealed base for option values, where each subclass overrides id and type.
 */
package eu.syrelio.api.model.order

sealed class OptionValue(open val id: String, open val type: String)
