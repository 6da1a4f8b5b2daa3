/*
 * Exposes the places icon lookup under the autocomplete package's name.
 */
package eu.syrelio.features.autocomplete.icons

typealias IconResolver = eu.syrelio.features.places.icons.PlacesIcons
