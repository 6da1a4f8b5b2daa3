package eu.syrelio.features.maps.address

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import eu.syrelio.R
import com.airbnb.epoxy.EpoxyModel
import eu.syrelio.text.Text
import eu.syrelio.text.bindText

/**
 * One row of the address list: an icon, a [title], an optional [subtitle] and an optional
 * [action] icon at the end, which gets its own tap.
 */
abstract class AddressRowModel(
    private val title: Text,
    private val subtitle: Text?,
    @DrawableRes private val iconRes: Int,
    @DrawableRes private val action: Int,
    private val onClick: () -> Unit,
    private val onAction: (() -> Unit)?
) : EpoxyModel<View>() {

    override fun getDefaultLayout() = R.layout.item_address_suggestion

    override fun bind(view: View) {
        bindText(view.findViewById(R.id.title), title)
        view.findViewById<TextView>(R.id.subtitle).apply {
            isVisible = subtitle != null
            subtitle?.let { bindText(this, it) }
        }
        view.findViewById<ImageView>(R.id.icon).setImageResource(iconRes)
        view.findViewById<ImageView>(R.id.action).apply {
            isVisible = action != 0
            setImageResource(action)
            setOnClickListener(onAction?.let { listener -> View.OnClickListener { listener() } })
        }
        view.setOnClickListener { onClick() }
    }

    override fun unbind(view: View) {
        view.setOnClickListener(null)
        view.findViewById<View>(R.id.action).setOnClickListener(null)
    }

    override fun equals(other: Any?) = super.equals(other) && other is AddressRowModel &&
        title == other.title && subtitle == other.subtitle && iconRes == other.iconRes && action == other.action

    override fun hashCode() = ((31 * super.hashCode() + title.hashCode()) * 31 + (subtitle?.hashCode() ?: 0)) * 31 + iconRes * 31 + action
}

/** A place found for what was typed. */
class SuggestionModel(text: Text, additionalText: Text, @DrawableRes iconRes: Int, onClick: () -> Unit) :
    AddressRowModel(text, additionalText, iconRes, 0, onClick, null)

/** A way to pick an address (current location, favourites, places nearby, map); [opensList] shows a chevron. */
class AddressOptionModel(title: Text, @DrawableRes iconRes: Int, opensList: Boolean = true, onClick: () -> Unit) :
    AddressRowModel(title, null, iconRes, if (opensList) R.drawable.ic_chevron_right else 0, onClick, null)

/** A recently used address; its star ([iconRes], 0 for none) toggles it as a favourite. */
class RecentLocationModel(
    addressTitle: Text,
    @DrawableRes iconRes: Int,
    @DrawableRes fallbackIconRes: Int,
    onClick: () -> Unit,
    onFavoriteClicked: () -> Unit
) : AddressRowModel(addressTitle, null, fallbackIconRes, iconRes, onClick, onFavoriteClicked)

/** A recent place or a favourite offered as the destination; [opensList] shows a chevron. */
class AddressItemModel(text: Text, additionalText: Text, @DrawableRes iconRes: Int, opensList: Boolean, onClick: () -> Unit) :
    AddressRowModel(text, additionalText, iconRes, if (opensList) R.drawable.ic_chevron_right else 0, onClick, null)
