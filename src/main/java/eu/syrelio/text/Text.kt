package eu.syrelio.text

import android.content.Context
import android.os.Parcelable
import androidx.annotation.PluralsRes
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * A text to show, given either as it is or as a string or plurals resource that is looked up only
 * when a context is at hand. Parcelable, so it travels in intents and arguments.
 */
sealed class Text : Parcelable {

    abstract fun resolve(context: Context): String

    /** No text; views bound to it are hidden. */
    @Parcelize
    object Empty : Text() {
        override fun resolve(context: Context) = ""
    }

    @Parcelize
    data class Plain(val text: String) : Text() {
        override fun resolve(context: Context) = text
    }

    /** A text picked from a list of choices, shown as it is. */
    @Parcelize
    data class ChoiceText(val text: String) : Text() {
        override fun resolve(context: Context) = text
    }

    @Parcelize
    data class StringRes(@androidx.annotation.StringRes val res: Int) : Text() {
        override fun resolve(context: Context) = context.getString(res)
    }

    /** The same as [StringRes]. */
    @Parcelize
    data class Resource(@androidx.annotation.StringRes val res: Int) : Text() {
        override fun resolve(context: Context) = context.getString(res)
    }

    /** A string resource formatted with [args]. */
    @Parcelize
    data class LocalizedString(@androidx.annotation.StringRes val res: Int, val args: List<@RawValue Any?>) : Text() {
        constructor(@androidx.annotation.StringRes res: Int, vararg args: Any?) : this(res, args.toList())

        override fun resolve(context: Context) = context.getString(res, *args.toTypedArray())
    }

    /** A plurals resource for [count], formatted with [args]. */
    @Parcelize
    data class Plurals(@PluralsRes val res: Int, val count: Int, val args: List<@RawValue Any?>) : Text() {
        constructor(@PluralsRes res: Int, count: Int, vararg args: Any?) : this(res, count, args.toList())

        override fun resolve(context: Context) = context.resources.getQuantityString(res, count, *args.toTypedArray())
    }

    /** The same as [Plurals]. */
    @Parcelize
    data class PluralRes(@PluralsRes val res: Int, val count: Int, val args: List<@RawValue Any?>) : Text() {
        constructor(@PluralsRes res: Int, count: Int, vararg args: Any?) : this(res, count, args.toList())

        override fun resolve(context: Context) = context.resources.getQuantityString(res, count, *args.toTypedArray())
    }
}
