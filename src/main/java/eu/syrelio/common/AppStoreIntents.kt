package eu.syrelio.common

import android.content.Context
import android.content.Intent
import android.net.Uri

object AppStoreIntents {

    /** Opens this app's page in the store app. */
    @JvmStatic
    fun createStoreIntent(context: Context): Intent =
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
}

/** Opens this app's store page, where the user can rate it. */
fun rateAppIntent(context: Context): Intent = AppStoreIntents.createStoreIntent(context)
