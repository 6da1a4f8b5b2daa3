/*
 * Mutable holder for one description item; every field except height may be null.
 */
package eu.syrelio.api.model

data class DescriptionItemUnion(
	var type: String?,
	var title: String?,
	var subtitle: String?,
	var image: String?,
	var height: Int,
	var table: List<List<String>>?,
	var text: String?
)
