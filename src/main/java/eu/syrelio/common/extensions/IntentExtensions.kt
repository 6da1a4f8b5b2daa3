package eu.syrelio.common.extensions

import android.content.Intent
import android.os.Parcelable

/** Puts [list] into the intent as a parcelable array list. */
fun <T : Parcelable> Intent.putListExtra(name: String, list: List<T>): Intent =
        putParcelableArrayListExtra(name, ArrayList(list))
