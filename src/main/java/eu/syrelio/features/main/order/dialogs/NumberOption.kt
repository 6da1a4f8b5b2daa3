package eu.syrelio.features.main.order.dialogs

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** A phone number offered for choice in [SelectNumberDialog], shown by its [label]. */
@Parcelize
data class NumberOption(val label: String, val value: String) : Parcelable
