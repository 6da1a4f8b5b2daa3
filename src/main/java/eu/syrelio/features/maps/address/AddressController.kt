/*
 * Builds the Epoxy list for an address picker from the observable properties, choosing one of two
 * layouts each time buildModels runs. While results is Resource.Empty it shows the option rows, a
 * POI row titled from pois, a map row and the recent locations from previousLocations. Otherwise
 * it shows only the suggestion and autocomplete rows held in results. Row clicks go to
 * AddressCallback, except the star on a recent row, which goes to onFavoriteRecentClicked with the
 * requested new favorite state. isSelectingAddress and showOptions only change which icons and
 * option rows appear.
 */
package eu.syrelio.features.maps.address

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.airbnb.epoxy.EpoxyController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.syrelio.api.model.order.Address
import eu.syrelio.features.places.icons.PlacesIcons
import eu.syrelio.features.places.model.OrderReference
import eu.syrelio.forms.ObservableValue
import eu.syrelio.resource.Resource
import eu.syrelio.storage.locations.RecentLocation
import eu.syrelio.text.Text

/**
 * Callers set the observable properties, while the constructor arguments stay fixed for the
 * controller's whole life.
 */
class AddressController(
        private val placesIcons: PlacesIcons,
        private val callback: AddressCallback,
        private val isSelectingAddress: Boolean,
        private val onFavoriteRecentClicked: (Boolean, RecentLocation) -> Unit
) : EpoxyController() {

    interface AddressCallback {
        fun onCurrentLocationClicked()
        fun onPoisClicked()
        fun onMapClicked()
        fun onRecentClicked(recent: RecentLocation)
        fun onFavoritesClicked()
        fun onSuggestionClicked(suggestion: OrderReference<*>)
    }

    /**
     * When false, the current location, favorites and POI rows are left out, but the map row is
     * still added.
     */
    var showOptions by ObservableValue(true)

    var results by ObservableValue<Resource<AddressState>>(Resource.Empty())

    var previousLocations by ObservableValue<Resource<List<RecentLocation>>>(Resource.Empty())

    var pois by ObservableValue<Resource<List<Address>>>(Resource.Empty())

    override fun buildModels() {
        // Any state other than Empty, not only Success, switches the list away from the default
        // options.
        when (results) {
            is Resource.Empty -> showDefaultOptions()
            else -> showResults()
        }
    }

    private fun showResults() {
        // This local shadows the property, and when it has no value nothing at all is built, so
        // the list is empty.
        val results = results.valueOrNull ?: return

        results.suggestions.forEach { suggestion ->
            val text = suggestion.text(null)
            SuggestionModel(
                    text = Text.Plain(text),
                    additionalText = Text.Plain(suggestion.subtitle(null)),
                    iconRes = PlacesIcons.fallbackIcon(),
                    onClick = { callback.onSuggestionClicked(suggestion) }
            )
                    .id("suggestion", text.toString())
                    .addTo(this)
        }

        results.autocompletes.forEach { autocomplete ->
            val text = autocomplete.text(null)
            SuggestionModel(
                    text = Text.Plain(text),
                    additionalText = Text.Plain(autocomplete.subtitle(null)),
                    iconRes = placesIcons.iconFor(autocomplete),
                    onClick = { callback.onSuggestionClicked(autocomplete) }
            )
                    .id("autocomplete", text.toString())
                    .addTo(this)
        }
    }

    private fun showDefaultOptions() {
        AddressOptionModel(
                title = Text.StringRes(R.string.address_selection_current_location),
                iconRes = R.drawable.icon_address_current,
                false,
                onClick = { callback.onCurrentLocationClicked() }
        )
                .id("current_location")
                .addIf(showOptions, this)

        AddressOptionModel(
                title = Text.StringRes(R.string.address_selection_favorites_title),
                iconRes = R.drawable.ic_star_outline,
                onClick = { callback.onFavoritesClicked() }
        )
                .id("favorites")
                .addIf(showOptions, this)

        // Only a Success state gives a count-based title; any other state falls back to the
        // generic POI title.
        val poiTitle = pois.let { resource ->
            when (resource) {
                is Resource.Success -> {
                    val count = resource.data.count()
                    if (count == 0) {
                        Text.StringRes(R.string.no_pois_available)
                    } else {
                        // With three POIs, count is passed both as the plural quantity and as the
                        // format argument, so the text shows 3.
                        Text.PluralRes(R.plurals.pois_count, count, count)
                    }
                }
                else -> Text.StringRes(R.string.address_selection_poi_title)
            }
        }

        AddressOptionModel(
                title = poiTitle,
                iconRes = R.drawable.icon_address_poi,
                onClick = { callback.onPoisClicked() }
        )
                .id("pois")
                .addIf(showOptions, this)

        AddressOptionModel(
                title = Text.StringRes(R.string.address_selection_map_location),
                iconRes = R.drawable.icon_haltestelle_karte_selector,
                false,
                onClick = { callback.onMapClicked() }
        )
                .id("map")
                .addTo(this)

        // The header is added only when the recent list has a value and holds at least one entry.
        SectionHeaderModel(Text.StringRes(R.string.address_selection_last_addresses))
                .id("last_header")
                .addIf(!previousLocations.valueOrNull.isNullOrEmpty(), this)

        previousLocations.valueOrNull?.forEach { recent ->

            val favorite = recent.favorite
            // A recent counts as favorite only if it has a favorite object that also carries a
            // non-null favoriteId.
            val isFavorite = favorite?.favoriteId != null
            val iconRes = when {
                // While selecting an address, the star is given resource 0 instead of a drawable,
                // whatever the favorite state.
                isSelectingAddress -> 0
                isFavorite -> R.drawable.icon_star_yellow
                else -> R.drawable.icon_star_border_grey
            }

            // The first non-blank of name, street and city is shown as the title
            val title = recent.run { listOf(name, street, city).find { it.isNotBlank() } }
            // This is null only when name, street and city are all blank, and such an entry is
            // reported to Crashlytics, then skipped. return@forEach moves on to the next recent
            // and does not end the build.
            if (title == null) {
                val errorMessage = "Invalid recent: $recent"
                FirebaseCrashlytics.getInstance().recordException(IllegalStateException(errorMessage))
                return@forEach
            }

            RecentLocationModel(
                    addressTitle = Text.Plain(title),
                    iconRes = iconRes,
                    fallbackIconRes = PlacesIcons.fallbackIcon(),
                    onClick = { callback.onRecentClicked(recent) },
                    onFavoriteClicked = { onFavoriteRecentClicked(!isFavorite, recent) }
            )
                    .id("recent",
                            recent.id.toString(),
                            recent.type,
                            recent.latitude.toString(),
                            recent.longitude.toString(),
                            recent.placeId,
                            recent.name,
                            recent.street)
                    .addTo(this)
        }
    }
}
