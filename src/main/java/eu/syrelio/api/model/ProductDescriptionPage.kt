/*
 * Mutable wrapper around a page's description items; the list may be null.
 */
package eu.syrelio.api.model

data class ProductDescriptionPage(var items: List<DescriptionItemUnion>?)
