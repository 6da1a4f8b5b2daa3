package eu.syrelio.features.payment.actions

import android.net.Uri

/** What the page opened for [uri] reported back. */
data class ActionResult(val uri: Uri, val result: String)
