/*
 * Builds an Epoxy list of address rows from recents, which may mix RecentLocation and Bookmark
 * entries in one list. Models are produced only when recents is a Resource.Success with data. Each
 * row shows the first two usable texts of its entry and calls back with that entry when chosen.
 */
package eu.syrelio.features.maps.order.target

import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.airbnb.epoxy.EpoxyController
import eu.syrelio.api.model.Bookmark
import eu.syrelio.text.Text
import eu.syrelio.features.maps.address.AddressItemModel
import eu.syrelio.forms.ObservableValue
import eu.syrelio.resource.Resource
import eu.syrelio.storage.locations.RecentLocation

class RecentController(
    private val onBookmarkSelected: (bookmark: Bookmark) -> Unit,
    private val onRecentSelected: (recent: RecentLocation) -> Unit
) : EpoxyController() {

    /**
     * Typed as Any so both entry types share one list; showRecents skips items of any other type.
     */
    var recents: Resource<List<Any>> by ObservableValue(Resource.Empty<List<Any>>())

    override fun buildModels() {

        if (recents is Resource.Success) {
            showRecents()

        }
    }

    private fun showRecents() {

        // A successful but null or empty list adds no models.
        if (recents.data.isNullOrEmpty())
            return

        recents.data?.forEach {
            when (it) {
                is RecentLocation -> location(it)
                is Bookmark -> bookmark(it)
            }
        }
    }

    private fun bookmark(bookmark: Bookmark) {
        // Empty fields are dropped before picking title and subtitle: with label and text empty,
        // streetWithNumber becomes the title and locality the subtitle.
        val bookmarkText = listOf(
            bookmark.label,
            bookmark.text,
            bookmark.streetWithNumber,
            bookmark.locality
        ).filter { it.isNullOrEmpty().not() }

        AddressItemModel(
            Text.ChoiceText(bookmarkText.getOrNull(0) ?: ""),
            Text.ChoiceText(bookmarkText.getOrNull(1) ?: ""),
            when (bookmark.icon) {
                "icon_home" -> R.drawable.icon_home
                "icon_work" -> R.drawable.icon_work
                else -> R.drawable.icon_other_category
            },
            true
        ) {
            onBookmarkSelected(bookmark)
        }.apply {

            // Epoxy identifies the row by all these fields together, so a change in any of them
            // yields a different model id.
            id(
                bookmark.id,
                bookmark.categoryId,
                bookmark.streetName,
                bookmark.city,
                bookmark.houseNumber,
                bookmark.zip,
                bookmark.country
            )
        }.addTo(this)
    }

    private fun location(recent: RecentLocation) {
        // Blank entries are removed and duplicates collapsed, so a name equal to the place appears
        // once and the next different text becomes the subtitle.
        val text = (
            listOf(recent.name, recent.description, recent.place, "${recent.street} ${recent.houseNumber}")
                .filter { it.isNullOrBlank().not() }
        ).distinct()

        AddressItemModel(
            Text.ChoiceText(text.getOrNull(0) ?: ""),
            Text.ChoiceText(text.getOrNull(1) ?: ""),
            R.drawable.ic_options_recently,
            true
        ) {
            onRecentSelected(recent)
        }.apply {
            // The recent's name is not part of the id, so two recents at the same address get the
            // same id.
            id(
                recent.street,
                recent.houseNumber,
                recent.zipCode,
                recent.city,
                recent.country
            )
        }.addTo(this)
    }
}
